package com.daldelor.classictv;

/** Time label and progress of the player's seek preview. */
public class Utilities {

    /** "m:ss", or "h:mm:ss" from one hour on; e.g. 75000 gives "1:15". */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;
        }
        return minutes + ":" + secondsString;
    }

    /** The position as a whole percentage of the duration; e.g. 30000 of 120000 gives 25. */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        return (int) (currentDuration * 100 / totalDuration);
    }
}
