/*
 * A Parse model with a "Name" getter. PROMOTION_TYPE_BRAG_ZONE is a name value to compare with
 * getName(), as an exact, case-sensitive string.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The kind of a promotion.
 */
@ParseClassName(PromotionType.CLASS_NAME)
public class PromotionType extends ParseObject {

    public static final String CLASS_NAME = "PromotionType";

    public static final String PROMOTION_TYPE_BRAG_ZONE = "Brag Zone";

    public String getName() {
        return getString("Name");
    }
}
