// Part of the small replacement for the betterpickers date dialog: only the CalendarDay value (a day, as a time)
// that the code passes as a range limit.
package com.codetroopers.betterpickers.calendardatepicker;

public class MonthAdapter {
    public static class CalendarDay {
        private final long timeInMillis;

        public CalendarDay() {
            this(System.currentTimeMillis());
        }

        public CalendarDay(long timeInMillis) {
            this.timeInMillis = timeInMillis;
        }

        public long getDateInMillis() {
            return timeInMillis;
        }
    }
}
