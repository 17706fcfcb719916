/*
 * Holds the Reviews enum, which pairs each review level with a drawable resource ID; three levels
 * share one platform drawable.
 */
package com.evsario.models;

import com.evsario.R;

public class ReviewsEnumModel {

    public enum Reviews {
        poorPerformance(R.drawable.poor_progress),
        Fine(android.R.drawable.btn_plus)
        , Good(android.R.drawable.btn_plus)
        , Vgood(android.R.drawable.btn_plus);
        private int btn_plus;

        Reviews(int btn_plus) {
            this.btn_plus = btn_plus;
        }


    }



}
