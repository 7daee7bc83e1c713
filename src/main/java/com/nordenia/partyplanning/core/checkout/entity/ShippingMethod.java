/*
 * Shipping options for one country, parsed into shipMethods. Each option is a PopUpMenuItem whose
 * id is its method ID and whose title and toString are its description.
 */
package com.nordenia.partyplanning.core.checkout.entity;

import com.google.gson.annotations.Expose;

public class ShippingMethod {

    /**
     * Differs from ShipMethods only in taking its ID from ShipMethodId; the shipMethods array
     * holds ShipMethods, not this type.
     */
    public class ShippingMethods  extends PopUpMenuItem{
        @Override
        public String toString() {
            return Description;
        }

        @Expose
        public String ShipMethodId;
        @Expose
        public String Description;

        @Override
        public String getId() {
            return ShipMethodId;
        }

        @Override
        public String getTitle() {
            return Description;
        }
    }

    @Expose
    public String CountryId;
    @Expose
    public ShipMethods[] shipMethods;

    /**
     * Element type of shipMethods; getId returns ShippingMethodId.
     */
    public class ShipMethods extends  PopUpMenuItem{
        @Override
        public String toString() {
            return Description;
        }

        @Expose
        public String ShippingMethodId;
        @Expose
        public String Description;

        @Override
        public String getId() {
            return ShippingMethodId;
        }

        @Override
        public String getTitle() {
            return Description;
        }
    }
}
