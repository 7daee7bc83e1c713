package com.nordenia.networkbuilder;

import com.nordenia.networkbuilder.core.enroll.entity.Totals;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The totals rule: an order summed on the device is charged subtotal + tax + shipping; a server total stays. */
public class TotalsTest {

    @Test
    public void locallySummedOrderIsChargedItsPartsAndAServerTotalStays() {
        Totals totals = new Totals();
        totals.initialOrderTotals.SubtotalAmount = 68.5;
        totals.initialOrderTotals.TaxAmount = 4.18;
        totals.initialOrderTotals.ShippingCost = 19;
        totals.initialOrderTotals.TotalPV = 55;
        totals.autoshipOrderTotals.TotalPV = 10;
        totals.calculate();
        assertEquals(91.68, totals.total, 0.001);
        assertEquals(91.68, totals.initialOrderTotal, 0.001);
        assertEquals(65, totals.totalPv, 0.001);

        totals.initialOrderTotals.TotalAmount = 90;
        totals.calculate();
        assertEquals(90, totals.total, 0.001);
    }
}
