/*
 * Validates an 18-character identity number, upgrading a 15-digit one to 18 first. The constructor
 * trims and upgrades the input. isValid checks the digits, the check character and the embedded
 * birth date once and caches the answer. getBirthDate parses and caches the date in characters 7
 * to 14, and getAge reads the same characters.
 */
package com.weltatra.android.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IdCardValidator {
    private static final Date MIN_BIRTH_DATE = new Date(-2209017600000L);
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * One weight per each of the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES for
     * the expected 18th character.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private Boolean valid = null;
    private Date birthDate = null;
    private String idNumber;

    public IdCardValidator(String idNumber) {
        if (idNumber != null) {
            idNumber = idNumber.trim();

            // Only 15-character input is upgraded; other lengths are stored trimmed and left for
            // isValid to reject.
            if (15 == idNumber.length()) {
                idNumber = upgradeTo18Digits(idNumber);
            }
        }

        this.idNumber = idNumber;
    }

    private static char computeCheckCode(CharSequence idDigits) {
        int sum = 0;

        for (int i = 0; i < 17; i++) {
            // Subtracting 0x30 turns '0'–'9' into 0–9; for example, seventeen 1s sum to the
            // weights' total of 100, 100 % 11 = 1, and the check character is '0'.
            sum += (idDigits.charAt(i) - 0x30) * WEIGHTS[i];
        }

        return CHECK_CODES[sum % 11];
    }

    /**
     * Inserts "19" after the first six characters and appends the rest, giving 17 characters; the
     * check character computed over them makes 18.
     */
    private static String upgradeTo18Digits(String original15Digits) {
        StringBuilder sb = new StringBuilder(18);

        // append the first 6 digits
        sb.append(original15Digits.substring(0, 6));

        // append the '19'
        sb.append("19");

        // append the 7-15 digits to the end
        sb.append(original15Digits.substring(6));

        // append the check digit
        sb.append(computeCheckCode(sb));

        return sb.toString();
    }

    private String getBirthdayString() {
        return idNumber.substring(6, 14);
    }

    private SimpleDateFormat newDateFormat() {
        return new SimpleDateFormat("yyyyMMdd");
    }

    public boolean isValid() {
        if (valid == null) {
            boolean isValid = (idNumber != null) && (18 == idNumber.length());

            // Putting isValid in the loop condition stops at the first non-digit; the 18th
            // character is checked only against the computed code, so just an uppercase 'X' passes
            // there.
            for (int i = 0; isValid && (i < 17); i++) {
                char c = idNumber.charAt(i);
                isValid = isValid && c >= '0' && c <= '9';
            }

            try {
                isValid = isValid && (computeCheckCode(idNumber) == idNumber.charAt(17));
                // getBirthDate throws a RuntimeException on an unparsable date, and the catch
                // turns that into false.
                Date birthDate = getBirthDate();
                isValid = isValid && birthDate != null;
                isValid = isValid && birthDate.before(new Date());
                // 出生日期须晚于1900年
                isValid = isValid && birthDate.after(MIN_BIRTH_DATE);

                String birthdayString = getBirthdayString();
                // SimpleDateFormat is lenient by default, so "19990230" parses as March 2;
                // formatting the date back and comparing strings rejects such dates.
                String dateString = newDateFormat().format(birthDate);

                isValid = isValid && birthdayString.equals(dateString);

            } catch (Exception e) {
                isValid = false;
            }

            // The answer is cached; idNumber never changes after construction.
            valid = isValid;
        }

        return valid;
    }

    /**
     * getAge does not check validity first, so non-digit characters there throw
     * NumberFormatException.
     */
    public int getAge() {
        int birthyear = Integer.parseInt(idNumber.substring(6, 10));
        Calendar now = Calendar.getInstance();
        int nowyear = now.get(Calendar.YEAR);
        // One year less while this year's birthday (MMdd) is still to come.
        int birthday = Integer.parseInt(idNumber.substring(10, 14));
        // Month and day become MMdd as a number, e.g. June 1 is 601; a birthday of 0815 (815) is
        // later, so one is subtracted, and a birthday on today's date is not.
        int today = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);

        return nowyear - birthyear - (birthday > today ? 1 : 0);
    }

    public Date getBirthDate() {
        if (birthDate == null) {
            try {
                birthDate = newDateFormat().parse(getBirthdayString());
            } catch (Exception e) {
                throw new RuntimeException("身份证的出生日期无效");
            }
        }

        // A copy is returned so callers cannot change the cached date.
        return new Date(birthDate.getTime());
    }
}
