/*
 * Parses a yyyy-MM-dd birthday and counts completed years against the current date in the default
 * calendar.
 */
package tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 由出生日期（yyyy-MM-dd）算周岁。
 */
public class GetAgeFromBirthday {

    public static Date parse(String birthday) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
    }

    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One year is subtracted while this year's birthday is still ahead, either in a later
        // month or later in the same month.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
