package com.zalralor.helpers;

import com.blackhole.app_122540.R;
import com.zalralor.models.DataRow;

public class UrlUtils {

    /**
     * The image URL of a list row.
     */
    public static String getListImageUrl(DataRow row) {
        return row.getValue(R.string.K_IMAGE_URL);
    }
}
