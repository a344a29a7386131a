/*
 * Computes whole differences between two dates, in seconds or in days, by dividing the millisecond
 * gap and truncating toward zero.
 */
package ru.ixbevex.Knock.MyFunction;

import java.util.Date;

public class DifferenceBtwTwoDates {
    // Returns the difference in seconds
    public int secondsBetween(Date startDate, Date endDate) {
        int secondRet=0;
        try{
            // A null date throws here and is caught, so the method returns 0. An end before the
            // start gives a negative count.
            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            secondRet = (int)(different / secondsInMilli);
            int minuteRet = (int)(different / minutesInMilli);
            int hourRet = (int)(different / hoursInMilli);
            int dayRet = (int)(different / daysInMilli);
        }catch(Exception e){
            e.printStackTrace();
        }

        return secondRet;
    }


    public int daysBetween(Date d1, Date d2){
        // A day is 86,400,000 ms and the result is truncated, so a 47-hour gap gives 1. A null
        // date here is not caught.
        return (int)((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }
}
