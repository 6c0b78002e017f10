/*
 * Builds a number pattern for a display unit in the constructor, which returnFormat hands back.
 * For mV/V the pattern has five decimals and for % or mm three; these return early and leave
 * returnVal and returnDigit at 0. For any other unit the decimals follow the size of fValV * CalB
 * / 5000.
 */
package eu.pelnerix.smartloadcell.modemanager;

class ManagerdisplayFormat {


    private float returnval = 0;
    private int digit;
    String format;


    ManagerdisplayFormat(Float fValV, Float CalB, String sdispUnit) {

        digit = 0;
        format = "###0";

        StringBuilder stringBuilder = new StringBuilder(format);


        if (sdispUnit.equals("mV/V")) {
            format = "###0.00000";
            returnFormat();
            return;
        }

        if ((sdispUnit.equals("%")) || (sdispUnit.equals("mm"))) {
            format = "###0.000";
            returnFormat();
            return;
        }

        // Worked example: fValV 2.5 and CalB 100 give 0.05.
        float fVal = (fValV * CalB) / 5000;
        returnval = fVal;


        if (fVal < 0.9f) {
            // Each pass scales by ten and counts one decimal, stopping once the value reaches 0.9
            // or after four passes; 0.05 becomes 0.5, then 5.0, so digit ends at 2.
            while (fVal < 0.9f && digit < 4) {
                fVal *= 10;
                digit++;
            }


            stringBuilder.insert(format.length(), '.');
            format = stringBuilder.toString();

        } else {
            stringBuilder.insert(format.length(), '.');
            format = stringBuilder.toString();
            returnFormat();
        }

        // Appends digit + 1 zeros after the point, so 0.05 gives ###0.000, and a value of 0.9 or
        // more still gets one decimal, ###0.0.
        for (int count = 0; count <= digit; count++) {
            StringBuilder sb = new StringBuilder(format);
            sb.insert(format.length(), '0');
            format = sb.toString();
        }
        returnFormat();

    }


    String returnFormat() {
        return format;
    }

    float returnVal() {
        return returnval;
    }

    int returnDigit() {
        return digit;
    }


}
