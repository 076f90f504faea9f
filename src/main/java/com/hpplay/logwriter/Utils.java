package com.hpplay.logwriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Current local time as a file-name-safe stamp, for example "2024-03-05-09-07-03". The fixed
     * width keeps names in chronological order when sorted as text.
     */
    public static String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        return format.format(new Date());
    }
}
