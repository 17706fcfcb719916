package com.evsario.models.navdrawer;

/**
 * Days of a policy schedule, in Calendar.DAY_OF_WEEK order (1 = Sunday). toString gives the day
 * name used as the schedule key, for example "Monday".
 */
public enum ScheduleConstant {
    Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday;

    public static ScheduleConstant getConstantFromCalenderDay(int calendarDay) {
        return values()[calendarDay - 1];
    }
}
