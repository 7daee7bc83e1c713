/*
 * Plain JUnit checks of three pieces of model and format code. Totals.calculate adds the initial
 * order's subtotal, tax and shipping unless a server TotalAmount is set, and it sums PV over both
 * orders. Product reads a provider row whose order type and featured flag come from one column.
 * Utils.formatNumber writes amounts without grouping whatever the default locale.
 */
package com.nordenia.networkbuilder;

import android.database.MatrixCursor;

import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.enroll.entity.Totals;
import com.nordenia.networkbuilder.util.Utils;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The totals rule: an order summed on the device is charged subtotal + tax + shipping; a server total stays.
 * The products it sums, and the amounts it formats.
 */
public class TotalsTest {

    @Test
    public void locallySummedOrderIsChargedItsPartsAndAServerTotalStays() {
        Totals totals = new Totals();
        totals.initialOrderTotals.SubtotalAmount = 68.5;
        totals.initialOrderTotals.TaxAmount = 4.18;
        totals.initialOrderTotals.ShippingCost = 19;
        totals.initialOrderTotals.TotalPV = 55;
        totals.autoshipOrderTotals.TotalPV = 10;
        // No TotalAmount is set, so the total is 68.50 + 4.18 + 19.00 = 91.68. totalPv adds both
        // orders: 55 + 10 = 65.
        totals.calculate();
        assertEquals(91.68, totals.total, 0.001);
        assertEquals(91.68, totals.initialOrderTotal, 0.001);
        assertEquals(65, totals.totalPv, 0.001);

        // Once the server's TotalAmount is set, calculate takes it as it stands (90) and does not
        // add up the parts again.
        totals.initialOrderTotals.TotalAmount = 90;
        totals.calculate();
        assertEquals(90, totals.total, 0.001);
    }

    @Test
    public void productRowWithOrderTypeAndFeaturedFlagOnly() {
        MatrixCursor cursor = new MatrixCursor(Product.ProductsQuery.PROJECTION);
        // The row sets only order type "I" and the featured flag, so isRequired stays false.
        cursor.addRow(new Object[]{1, "C1", 1, "Starter kit", "", "NB-KIT-1", 0, 49.0, "/kit.png", "Promoter", "P",
                "I:F", "35", "40", "1", null});
        cursor.moveToFirst();
        Product kit = new Product(null, cursor, false);
        assertEquals("I", kit.orderType);
        assertTrue(kit.isFeatured);
        assertFalse(kit.isRequired);
        // a product built from its name alone has no SKU yet
        assertFalse(new Product("Kit").equals(kit));
        assertFalse(kit.equals(new Product("Kit")));
    }

    @Test
    public void amountsOfAThousandAndMoreHaveNoGroupingInAnyLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is global for the JVM, so the finally block puts the old one back for
        // the tests that follow.
        try {
            Locale.setDefault(Locale.GERMANY);
            // Under the German locale the decimal separator still comes out as a period, and there
            // is no thousands grouping.
            assertEquals("1234567.50", Utils.formatNumber(1234567.5, 2));
            Locale.setDefault(Locale.US);
            assertEquals("1234.50", Utils.formatNumber(1234.5, 2));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
