/*
 * Holds one measuring channel's settings and turns raw converter counts into readings in a display
 * unit, and display readings back into raw counts. ReadStored and SaveSettings move the settings
 * between a named SharedPreferences file and the public fields. After loading, convertRange,
 * convertCalib and convertCheck derive unit conversion factors from the cell type and unit names,
 * and setFloats copies the raw calibration points into float fields. calculateValue,
 * calculateRawValue and the mV/V helpers then use those float points plus tareZero for linear
 * two-point scaling. Every method that reads preferences or unit arrays needs
 * MainActivity.Instance to be set.
 */
package eu.pelnerix.smartloadcell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;

public class Channel {

    //Conversion factors: row is the native unit index, column the target unit index.
    private Float[][] convF = {
            {1F, 0.10197F, 0.2248F, 0.00010197F},
            {9.806806F, 1F, 2.2046F, 0.001F},
            {4.4483986F, 0.45359704F, 1F, 0.00045359702F},
            {9806.806F, 1000F, 2204.6F, 1F}
    };
    /**
     * Same layout as convF for the six entries of the torque string array; convM[i][j] multiplies
     * a value in unit i to give unit j.
     */
    private Float[][] convM = {
            {1F, 10F, 100F, 10.1972F, 8.850749F, 0.7375624F},
            {0.1F, 1F, 10F, 1.0197F, 0.8850749F, 0.07375624F},
            {0.01F, 0.1F, 1F, 0.102F, 0.08850749F, 0.007375624F},
            {0.098066136F, 0.98066133F, 9.806614F, 1F, 0.86795884F, 0.07232989F},
            {0.11298479F, 1.1298479F, 11.298479F, 1.1521F, 1F, 0.083333336F},
            {1.3558174F, 13.558174F, 135.58174F, 13.8255F, 12F, 1F}
    };
    /**
     * A single entry, so only a native and target unit that are both at index 0 get a factor from
     * it; any other pair fails the bounds check in the convert methods and falls back to 1.
     */
    private Float[][] convP = {
            {1F}
    };
    /**
     * Two-unit table for the displacement array; the entries 0.03937008 and 25.4 are reciprocals
     * of each other.
     */
    private Float[][] convH = {
            {1F, 0.03937008F},
            {25.4F, 1F}
    };

    /**
     * Factor from natUnit to chkUnit, written only by convertCheck and copyFrom; it is not saved
     * to preferences.
     */
    private Float chkConv;

    //All the settings for a Channel.
    public int id;
    public String  cellType;
    public String  natUnit;
    /**
     * Full-scale range in natUnit; used as the overload limit and as the divisor for the "%"
     * display factor.
     */
    public Float   natRange;
    /**
     * natRange expressed in dispUnit; ReadStored zeroes it and convertRange only recomputes it
     * when dispUnit is not "%".
     */
    public Float   dispRange;
    public Float   dispScale;
    public Integer direction;
    /**
     * rawNZero and rawNFull are the zero and load counts for the opposite load direction; they
     * feed fValNA and fValNB.
     */
    public Long    rawNZero;
    public Long    rawNFull;
    public Long    rawZero;
    public Long    rawFull;
    /**
     * Raw-count offset added to all four calibration points before every conversion, so a tare
     * shifts the zero band and both slopes together.
     */
    public Float   tareZero;
    public String  calUnit;
    public Float   calNominal;
    public String  dispUnit;
    /**
     * For mV/V readings with maxmv1 non-zero, the value is (raw - raw0mv1) * grad1; with maxmv1
     * zero, the volt1 path is used instead.
     */
    public Long    raw0mv1;
    public Float   maxmv1;
    public Float   grad1;
    public Float   trigger;
    public Float   lower;
    public Float   upper;
    public Float   holdZ1;
    public Float   volt1;
    public String  chkUnit;
    public Float   checkRange;
    /**
     * Multiplier from the native unit to the display unit, kept at 1 when no table factor applies;
     * convertRange rewrites it.
     */
    public Float   dispConv;
    public Float   calConv;
    public String  calDate;
    public String  setDate;
    public Float   fValA;           //raw zero value
    public Float   fValB;           //raw load value
    public Float   fValNA;          //raw negative zero value
    public Float   fValNB;          //raw negative load value
    public Float   fValC;           //nominal load value

    //Basic constructor.
    public Channel(int Id) {
        // Every boxed field gets a non-null value so later unboxing and the equals() calls on the
        // unit strings cannot hit null; the three conversion factors start at 1, meaning no
        // conversion.
        id      = Id;
        cellType = "";
        natUnit   = "";
        natRange  = 0F;
        dispRange = 0F;
        dispScale = 0F;
        direction = 0;
        rawNZero  = 0L;
        rawNFull  = 0L;
        rawZero  = 0L;
        rawFull  = 0L;
        tareZero = 0F;
        calUnit  = "";
        calNominal = 0F;
        dispUnit   = "";
        raw0mv1 = 0L;
        maxmv1 = 0F;
        grad1 = 0F;
        trigger  = 0F;
        lower = 0F;
        upper = 0F;
        holdZ1  = 0F;
        volt1 = 0F;
        chkUnit   = "";
        checkRange = 0F;
        dispConv  = 1F;
        calConv   = 1F;
        chkConv   = 1F;
        calDate = "";
        setDate = "";
        fValA = 0F;
        fValB = 0F;
        fValNA = 0F;
        fValNB = 0F;
        fValC = 0F;
    }

    //Copy values from an existing source channel.
    public void copyFrom(Channel source) {
        // Every field, id included, is assigned, so afterwards this channel equals the source
        // under equals(); String and boxed number references are shared, not duplicated.
        id         = source.id;
        cellType   = source.cellType;
        natUnit    = source.natUnit;
        natRange   = source.natRange;
        dispRange  = source.dispRange;
        dispScale  = source.dispScale;
        direction  = source.direction;
        rawNZero   = source.rawNZero;
        rawNFull   = source.rawNFull;
        rawZero    = source.rawZero;
        rawFull    = source.rawFull;
        tareZero   = source.tareZero;
        calUnit    = source.calUnit;
        calNominal = source.calNominal;
        dispUnit   = source.dispUnit;
        raw0mv1    = source.raw0mv1;
        maxmv1     = source.maxmv1;
        grad1      = source.grad1;
        trigger    = source.trigger;
        lower      = source.lower;
        upper      = source.upper;
        holdZ1     = source.holdZ1;
        volt1      = source.volt1;
        chkUnit    = source.chkUnit;
        checkRange = source.checkRange;
        dispConv   = source.dispConv;
        calConv    = source.calConv;
        chkConv    = source.chkConv;
        calDate    = source.calDate;
        setDate    = source.setDate;
        fValA      = source.fValA;
        fValB      = source.fValB;
        fValNA     = source.fValNA;
        fValNB     = source.fValNB;
        fValC      = source.fValC;
    }

    public void setFloats() {
        // Widens the long raw counts to float for the calculation methods; it must run again after
        // the raw points or calNominal change, or calculations keep using the old copies. Counts
        // above 2^24 in size lose precision in a float.
        fValA = 1.0f * rawZero;         //raw zero
        fValB = 1.0f * rawFull;         //raw load
        fValNA = 1.0f * rawNZero;
        fValNB = 1.0f * rawNFull;
        fValC = calNominal;             //cal nominal
    }

    //Populate channel details from persistent storage.
    public void ReadStored(String SettingsFile) {
        // Needs MainActivity.Instance to be set; the preferences file name selects which channel's
        // settings are read.
        Context context = MainActivity.Instance.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SettingsFile, Context.MODE_PRIVATE);
        natUnit = sp.getString(context.getResources().getString(R.string.stored_nativeUnit),"");
        // A non-empty native unit marks a stored channel; if it is empty, only natUnit is
        // overwritten and every other field keeps its in-memory value.
        if (natUnit.length() > 0) {
            id = sp.getInt(context.getResources().getString(R.string.stored_id), 0);
            cellType = sp.getString(context.getResources().getString(R.string.stored_type), "");
            natUnit = sp.getString(context.getResources().getString(R.string.stored_nativeUnit), "");
            natRange = sp.getFloat(context.getResources().getString(R.string.stored_range), 0);
            // dispRange is not stored; it is zeroed here and rebuilt by convertRange from
            // natRange.
            dispRange = 0F;
            dispScale = sp.getFloat(context.getResources().getString(R.string.stored_yScale), 0);
            direction = sp.getInt(context.getResources().getString(R.string.stored_direction), 0);
            rawNZero = sp.getLong(context.getResources().getString(R.string.stored_rawNZero), 0);
            rawNFull = sp.getLong(context.getResources().getString(R.string.stored_rawNFull), 0);
            rawZero = sp.getLong(context.getResources().getString(R.string.stored_rawZero), 0);
            rawFull = sp.getLong(context.getResources().getString(R.string.stored_rawFull), 0);
            tareZero = sp.getFloat(context.getResources().getString(R.string.stored_tareZero), 0);
            calUnit = sp.getString(context.getResources().getString(R.string.stored_calibUnit), "");
            calNominal = sp.getFloat(context.getResources().getString(R.string.stored_calibNominal), 0);
            dispUnit = sp.getString(context.getResources().getString(R.string.stored_displayUnit),"");
            raw0mv1 = sp.getLong(context.getResources().getString(R.string.stored_raw0mv1), 0);
            maxmv1 = sp.getFloat(context.getResources().getString(R.string.stored_maxmv1), 0);
            grad1 = sp.getFloat(context.getResources().getString(R.string.stored_grad1), 0F);
            trigger = sp.getFloat(context.getResources().getString(R.string.stored_trigger), 0F);
            lower = sp.getFloat(context.getResources().getString(R.string.stored_lower), 0F);
            upper = sp.getFloat(context.getResources().getString(R.string.stored_upper), 0F);
            holdZ1 = sp.getFloat(context.getResources().getString(R.string.stored_hold_Z1), 0);
            volt1 = sp.getFloat(context.getResources().getString(R.string.stored_volt1), 0);
            calDate = sp.getString(context.getResources().getString(R.string.stored_calibDate), "");
            setDate = sp.getString(context.getResources().getString(R.string.stored_setDate), "");
            // The check unit follows the calibration unit, and it must be set before convertCheck
            // runs.
            chkUnit = calUnit;
            // Runs after cellType, natUnit, dispUnit and calUnit are loaded, because all three
            // conversions look those names up in the unit arrays.
            convertRange();
            convertCalib();
            convertCheck();
            setFloats();
        }
    }

    //Persist channel details to internal storage.
    public void SaveSettings(String SettingsFile) {
        // Only the base settings are written; dispRange, dispConv, calConv, checkRange, chkUnit
        // and the fVal fields are derived again by ReadStored.
        Context context = MainActivity.Instance.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SettingsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(context.getResources().getString(R.string.stored_id), id);
        editor.putString(context.getResources().getString(R.string.stored_type), cellType);
        editor.putString(context.getResources().getString(R.string.stored_nativeUnit), natUnit);
        editor.putFloat(context.getResources().getString(R.string.stored_range), natRange);
        editor.putFloat(context.getResources().getString(R.string.stored_yScale), dispScale);
        editor.putInt(context.getResources().getString(R.string.stored_direction), direction);
        editor.putLong(context.getResources().getString(R.string.stored_rawZero), rawZero);
        editor.putLong(context.getResources().getString(R.string.stored_rawFull), rawFull);
        editor.putLong(context.getResources().getString(R.string.stored_rawNZero), rawNZero);
        editor.putLong(context.getResources().getString(R.string.stored_rawNFull), rawNFull);
        editor.putFloat(context.getResources().getString(R.string.stored_tareZero), tareZero);
        editor.putString(context.getResources().getString(R.string.stored_calibUnit), calUnit);
        editor.putFloat(context.getResources().getString(R.string.stored_calibNominal), calNominal);
        editor.putString(context.getResources().getString(R.string.stored_displayUnit), dispUnit);
        editor.putLong(context.getResources().getString(R.string.stored_raw0mv1), raw0mv1);
        editor.putFloat(context.getResources().getString(R.string.stored_maxmv1), maxmv1);
        editor.putFloat(context.getResources().getString(R.string.stored_grad1), grad1);
        editor.putFloat(context.getResources().getString(R.string.stored_trigger), trigger);
        editor.putFloat(context.getResources().getString(R.string.stored_lower), lower);
        editor.putFloat(context.getResources().getString(R.string.stored_upper), upper);
        editor.putFloat(context.getResources().getString(R.string.stored_hold_Z1), holdZ1);
        editor.putFloat(context.getResources().getString(R.string.stored_volt1), volt1);
        editor.putString(context.getResources().getString(R.string.stored_calibDate), calDate);
        editor.putString(context.getResources().getString(R.string.stored_setDate), setDate);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    //Clear channel settings from local storage.
    public void ClearSettings(String SettingsFile) {
        Context context = MainActivity.Instance.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SettingsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // After the clear, ReadStored finds no native unit, so this object's natUnit becomes empty
        // while its other fields are left unchanged.
        editor.clear();
        editor.apply();
        ReadStored(SettingsFile);
    }

    /**
     * fValN is the signed result, fValAbs its magnitude, overload marks a result beyond natRange,
     * and valid is false only when the calibration load point is zero.
     */
    public static class CalculationResult {
        public float fValN;
        public float fValAbs;
        public boolean overload;
        public boolean valid;

        public CalculationResult(float fValN, float fValAbs, boolean overload, boolean valid) {
            this.fValN = fValN;
            this.fValAbs = fValAbs;
            this.overload = overload;
            this.valid = valid;
        }
    }

    /**
     * Example with tareZero 0, dispConv 1, fValA 1000, fValB 5000, fValC 100: raw 3000 gives (3000
     * - 1000) / ((5000 - 1000) / 100) = 2000 / 40 = 50. With fValNA 900, fValNB -3000, raw -1050
     * takes the negative path: 1950 / (3900 / -100) = -50.
     */
    public CalculationResult calculateValue(int lngValue) {
        // Local copies shadow the fields, so the tare shifts every calibration point without
        // changing the stored values.
        float fValA = this.fValA + tareZero;
        float fValB = this.fValB + tareZero;
        float fValNA = this.fValNA + tareZero;
        float fValNB = this.fValNB + tareZero;
        float fValC = this.fValC;

        // A load point below the zero point means the sensor counts downward under load; this
        // flips which side of fValA counts as the positive direction.
        boolean bReversed = fValB < fValA;
        // Refreshes dispConv and dispRange from the current units before any branch uses them, so
        // a unit change takes effect on the next reading.
        convertRange();

        // Handle special mV/V case
        if (isSpecialMvVCase()) {
            return handleSpecialMvVCase(lngValue, fValA, fValB);
        }
        // A zero load point, tare included, means no usable calibration, so the result is marked
        // invalid instead of dividing by a zero span.
        if (fValB == 0) {
            return handleInvalidCalibration();
        }

        // Reading inside the zero band
        if (isZeroOrNearZeroReading(lngValue, fValA, fValNA)) {
            // Raw values between the two zero points read exactly 0, e.g. fValA 1000 and fValNA
            // 900 make any raw count from 900 to 1000 give 0.
            return handleZeroReading();
        }

        // Standard calculation
        return isPositiveDirectionReading(lngValue, fValA, bReversed)
                ? handlePositiveReading(lngValue, fValA, fValB, fValC)
                : handleNegativeReading(lngValue, fValNA, fValNB, fValC);
    }

    private CalculationResult handleSpecialMvVCase(int lngValue, float fValA, float fValB) {
        // Value in mV/V from the offset above the zero point divided by volt1; the overload test
        // scales the same offset so the span fValA to fValB equals natRange.
        float fValN = (lngValue - tareZero - fValA) / volt1;
        boolean bOuterrange = this.natRange < Math.abs((lngValue - fValA) / ((fValB - fValA) / natRange));
        return new CalculationResult(fValN, Math.abs(fValN), bOuterrange, true);
    }

    private CalculationResult handleInvalidCalibration() {
        return new CalculationResult(0, 0, false, false);
    }

    private CalculationResult handleZeroReading() {
        return new CalculationResult(0, 0, false, true);
    }

    /**
     * Chosen only when the display unit is mV/V and there is no maxmv1, so no raw0mv1/grad1 line
     * is used.
     */
    private boolean isSpecialMvVCase() {
        return dispUnit.equals("mV/V") && maxmv1 == 0;
    }

    /**
     * The first clause covers fValNA at or below fValA and skips mV/V display; the second covers a
     * reversed pair, fValA at or below fValNA, for any display unit.
     */
    private boolean isZeroOrNearZeroReading(int lngValue, float fValA, float fValNA) {
        return (lngValue <= fValA && lngValue >= fValNA && !dispUnit.equals("mV/V")) ||
                (lngValue >= fValA && lngValue <= fValNA);
    }

    private boolean isPositiveDirectionReading(int lngValue, float fValA, boolean bReversed) {
        // With bReversed false, counts above fValA are positive; with it true, counts below fValA
        // are. Anything else, including values past fValA on the other side, goes to the negative
        // handler.
        return (!bReversed && lngValue > fValA) || (bReversed && lngValue < fValA);
    }

    private CalculationResult handlePositiveReading(int lngValue, float fValA, float fValB, float fValC) {
        float fValN;
        boolean bOuterrange = false;

        if (dispUnit.equals("mV/V")) {
            // Example: raw0mv1 1000 and grad1 0.0005 give (3000 - 1000) * 0.0005 = 1.0 for raw
            // 3000.
            fValN = (lngValue - raw0mv1) * grad1;
            // Overload example: fValA 1000, fValB 5000, natRange 2, raw 7000 gives 6000 / 2000 =
            // 3, which exceeds 2.
            float fValAbs = (lngValue - fValA) / ((fValB - fValA) / natRange);
            if (natRange < Math.abs(fValAbs)) {
                bOuterrange = true;
            }
        } else {
            // Linear scaling where the span fValA to fValB equals the nominal calibration load
            // fValC, then converted to the display unit by dispConv.
            fValN = ((lngValue - fValA) / ((fValB - fValA) / fValC)) * dispConv;
            // The magnitude is converted back to native units before the comparison because
            // natRange is held in natUnit.
            if (natRange < getInNative(Math.abs(fValN))) {
                bOuterrange = true;
            }
        }
        return new CalculationResult(fValN, Math.abs(fValN), bOuterrange, true);
    }

    private CalculationResult handleNegativeReading(int lngValue, float fValNA, float fValNB, float fValC) {
        float fValN;
        boolean bOuterrange = false;

        if (dispUnit.equals("mV/V")) {
            fValN = (lngValue - raw0mv1) * grad1;
            // Dividing by -natRange makes the span fValNA to fValNB equal -natRange; only the
            // magnitude is compared with natRange.
            float fValAbs = (fValNA - lngValue) / ((fValNA - fValNB) / -natRange);
            if (natRange < Math.abs(fValAbs)) {
                bOuterrange = true;
            }
        } else {
            // The span fValNA to fValNB equals -fValC, so counts beyond fValNA give negative
            // values that are then scaled by dispConv.
            fValN = ((fValNA - lngValue) / ((fValNA - fValNB) / -fValC)) * this.dispConv;
            if (natRange < getInNative(Math.abs(fValN))) {
                bOuterrange = true;
            }
        }
        return new CalculationResult(fValN, Math.abs(fValN), bOuterrange, true);
    }


    /**
     * Inverse of the non-mV/V scaling in calculateValue, using the same tare-shifted points.
     */
    public int calculateRawValue(float fValN) {
        float fValA = this.fValA + this.tareZero;
        float fValB = this.fValB + this.tareZero;
        float fValNA = this.fValNA + this.tareZero;
        float fValNB = this.fValNB + this.tareZero;
        float fValC = this.fValC;
        int lngValue = 0;

        // Zero maps to the middle of the zero band, e.g. (1000 + 900) / 2 = 950; for a non-zero
        // value with dispUnit "mV/V", the result stays 0.
        if (fValN == 0)
            lngValue = Math.round((fValA + fValNA)/2);
        else if (!dispUnit.equals("mV/V")) {
            // Example with the calculateValue numbers: 50 gives 1000 + (50 / 1 / 100) * 4000 =
            // 3000, and -50 gives 900 - (0.5) * 3900 = -1050.
            if (fValN > 0)
                lngValue = Math.round(fValA + (fValN / this.dispConv / fValC) * (fValB - fValA));
            else
                lngValue = Math.round(fValNA - (fValN / this.dispConv / -fValC) * (fValNA - fValNB));
        }
        return lngValue;
    }

    /**
     * Returns 0 when the tare-shifted load point is zero, the same test calculateValue uses for an
     * invalid calibration.
     */
    public float getMvPerVValue(int rawValue) {
        float fValA = this.fValA + this.tareZero;
        float fValB = this.fValB + this.tareZero;
        float mvPerVValue = 0;

        // Early return if channel is not properly initialized
        if (fValB == 0) {
            return mvPerVValue;
        }

        // Handle special case where no maxmv1 is available
        if (this.maxmv1 == 0) {
            // Same formula as the special mV/V branch of calculateValue, so both give the same
            // figure for a given count.
            mvPerVValue = (rawValue - tareZero - fValA) / this.volt1;
        }
        // Standard mV/V calculation
        else {
            // Same linear mapping used by the mV/V display branches of calculateValue.
            mvPerVValue = (rawValue - this.raw0mv1) * this.grad1;
        }

        return mvPerVValue;
    }

    /**
     * A display-unit value is first turned back into a raw count, so the result inherits
     * calculateRawValue's rounding and its 0 for a mV/V display.
     */
    public float getMvPerVValue(float displayValue) {
        // Early return if display unit is already mV/V
        if (this.dispUnit.equals("mV/V")) {
            return displayValue;
        }
        return getMvPerVValue(calculateRawValue(displayValue));
    }

    /**
     * Inverse of getMvPerVValue(int); example with raw0mv1 1000 and grad1 0.0005: 1.0 / 0.0005 +
     * 1000 = 3000.
     */
    public int calculateRawValueFromMvPerV(float mvPerVValue) {
        float fValA = this.fValA + this.tareZero;
        float fValB = this.fValB + this.tareZero;
        int rawVal = 0;

        // Early return if channel is not properly initialized
        if (fValB == 0) {
            return rawVal;
        }

        // Handle special case where no maxmv1 is available
        if (this.maxmv1 == 0) {
            // Multiplying by volt1 undoes the division in the maxmv1-zero path; the result is
            // rounded to a whole count.
            rawVal = Math.round((mvPerVValue * this.volt1) + fValA + tareZero);
        }
        // Standard mV/V calculation
        else {
            // The result is rounded to the nearest count, so a round trip through calculateValue
            // can differ slightly from the input.
            rawVal = Math.round((mvPerVValue / this.grad1) + this.raw0mv1);
        }

        return rawVal;
    }

    /**
     * Goes mV/V to raw count to display value, so the result follows calculateValue's zero band,
     * direction and dispConv rules.
     */
    public float convertFromMvPerV(float mvPerVValue) {
        // Early return if display unit is already mV/V
        if (this.dispUnit.equals("mV/V")) {
            return mvPerVValue;
        }
        // Only the signed value is kept; the overload and valid flags of the result are dropped.
        return calculateValue(calculateRawValueFromMvPerV(mvPerVValue)).fValN;
    }

    // Convert any value to native unit
    public float getInNative(float value) {
        // For an mV/V cell shown in another unit, native means mV/V, so the value is mapped
        // through the raw count; otherwise dispConv is divided out.
        if (this.cellType.equals("mV/V") && !this.dispUnit.equals("mV/V")) {
            return getMvPerVValue(value);
        }
        else{
            return value / this.dispConv;
        }
    }

    // Convert from native any value to display unit
    public float getInDisplay(float value) {
        // Counterpart of getInNative: mV/V cells shown in another unit go through the raw count,
        // all others are multiplied by dispConv.
        if (this.isTypeMvV() && !this.dispUnit.equals("mV/V")) {
            return convertFromMvPerV(value);
        }
        else{
            return value * this.dispConv;
        }
    }

    //Test type is mV/V;
    public boolean isTypeMvV() {return this.cellType.equals("mV/V");}

    /**
     * Converts range between units
     */
    public void convertRange() {
        // Sets dispConv, and dispRange when a table factor applies, from natUnit to dispUnit.
        final String DISPLAY_UNIT_PERCENT = "%";
        final float PERCENT_CONVERSION_FACTOR = 100F;

        // Special case for percentage units
        if (dispUnit.equals(DISPLAY_UNIT_PERCENT)) {
            // Percent of full scale: natRange 500 gives 100 / 500 = 0.2 per native unit; dispRange
            // is left as it was.
            this.dispConv = PERCENT_CONVERSION_FACTOR / natRange;
            return;
        }

        float conversionFactor = 1F;

        Context context = MainActivity.Instance.getApplicationContext();
        String[] unitArray = null;
        Float[][] conversionTable = null;

        // dispRange starts equal to natRange and stays so whenever no table factor is found.
        this.dispRange = this.natRange;

        // Get unit array and conversion table based on cell type
        switch (this.cellType) {
            case "F": // Force
                unitArray = context.getResources().getStringArray(R.array.force_array);
                conversionTable = convF;
                break;
            case "M": // Torque
                unitArray = context.getResources().getStringArray(R.array.torque_array);
                conversionTable = convM;
                break;
            case "P": // Pressure
                unitArray = context.getResources().getStringArray(R.array.pressure_array);
                conversionTable = convP;
                break;
            case "H": // Displacement
                unitArray = context.getResources().getStringArray(R.array.displacement_array);
                conversionTable = convH;
                break;
            default:
                break;
        }

        // Unknown cell types leave unitArray null, so dispConv falls back to 1.
        if (unitArray == null || unitArray.length == 0) {
            this.dispConv = conversionFactor;
            return;
        }
        int arraySize = unitArray.length;

        // Find native unit index
        int nativeUnitIndex = -1;
        // Unit names are matched exactly, case included; the first match wins, and no match leaves
        // the index at -1, which fails the check below.
        for (int i = 0; i < arraySize; i++) {
            if (this.natUnit.equals(unitArray[i])) {
                nativeUnitIndex = i;
                break;
            }
        }

        // Find display unit index
        int displayUnitIndex = -1;
        for (int i = 0; i < arraySize; i++) {
            if (this.dispUnit.equals(unitArray[i])) {
                displayUnitIndex = i;
                break;
            }
        }

        // Get conversion factor if indices are valid
        if (nativeUnitIndex >= 0 && nativeUnitIndex < arraySize &&
                displayUnitIndex >= 0 && displayUnitIndex < arraySize &&
                conversionTable != null &&
                nativeUnitIndex < conversionTable.length &&
                displayUnitIndex < conversionTable[nativeUnitIndex].length) {

            // Example with cellType "F", native index 0 and display index 2: factor 0.2248, so
            // natRange 1000 gives dispRange 224.8.
            conversionFactor = conversionTable[nativeUnitIndex][displayUnitIndex];
            this.dispRange = this.dispRange * conversionFactor;
        }

        // Also reached with factor 1 when either unit name is not found or the table is smaller
        // than the unit array.
        this.dispConv = conversionFactor;
    }

    //Computes the conversion factor from native to calibration units.
    public void convertCalib() {
        // Unlike convertRange, no range field is changed; only calConv is set.
        Context context = MainActivity.Instance.getApplicationContext();

        String[] unitArray = null;
        Float[][] conversionTable = null;

        switch (this.cellType) {
            case "F": // Force
                unitArray = context.getResources().getStringArray(R.array.force_array);
                conversionTable = convF;
                break;
            case "M": // Torque
                unitArray = context.getResources().getStringArray(R.array.torque_array);
                conversionTable = convM;
                break;
            case "P": // Pressure
                unitArray = context.getResources().getStringArray(R.array.pressure_array);
                conversionTable = convP;
                break;
            case "H": // Displacement
                unitArray = context.getResources().getStringArray(R.array.displacement_array);
                conversionTable = convH;
                break;
        }

        // No default case in the switch, so an unknown cell type reaches here with a null array
        // and calConv becomes 1.
        if (unitArray == null || unitArray.length == 0) {
            this.calConv = 1F;
            return;
        }

        int arrayLen = unitArray.length;

        // Find native unit index
        int nativeUnitIndex = -1;
        for (int i = 0; i < arrayLen; i++) {
            if (natUnit.equals(unitArray[i])) {
                nativeUnitIndex = i;
                break;
            }
        }

        // Find calibration unit index
        int calibUnitIndex = -1;
        for (int i = 0; i < arrayLen; i++) {
            if (calUnit.equals(unitArray[i])) {
                calibUnitIndex = i;
                break;
            }
        }

        // Calculate conversion factor if indices are valid
        if (nativeUnitIndex >= 0 && nativeUnitIndex < arrayLen &&
                calibUnitIndex >= 0 && calibUnitIndex < arrayLen &&
                conversionTable != null &&
                nativeUnitIndex < conversionTable.length &&
                calibUnitIndex < conversionTable[nativeUnitIndex].length) {
            // Example with cellType "H", native index 1 and calibration index 0: calConv becomes
            // 25.4.
            this.calConv = conversionTable[nativeUnitIndex][calibUnitIndex];
        } else {
            this.calConv = 1F;
        }
    }

    /**
     * Converts check range between units
     */

    public void convertCheck() {
        // Unlike the other two, it also assigns chkConv on every path, including the default case.
        Context context = MainActivity.Instance.getApplicationContext();

        String[] unitArray = null;
        Float[][] conversionTable = null;
        float conversionFactor = 1F;

        // Set initial check range to native range
        this.checkRange = this.natRange;

        // Get appropriate unit array and conversion table based on cell type
        switch (this.cellType) {
            case "F": // Force
                unitArray = context.getResources().getStringArray(R.array.force_array);
                conversionTable = convF;
                break;
            case "M": // Torque
                unitArray = context.getResources().getStringArray(R.array.torque_array);
                conversionTable = convM;
                break;
            case "P": // Pressure
                unitArray = context.getResources().getStringArray(R.array.pressure_array);
                conversionTable = convP;
                break;
            case "H": // Displacement
                unitArray = context.getResources().getStringArray(R.array.displacement_array);
                conversionTable = convH;
                break;
            default:
                // Unknown cell types return with checkRange equal to natRange and chkConv 1.
                this.chkConv = conversionFactor;
                return;
        }

        if (unitArray == null || unitArray.length == 0) {
            this.chkConv = conversionFactor;
            return;
        }
        int arrayLen = unitArray.length;

        // Find native unit index
        int nativeUnitIndex = -1;
        for (int i = 0; i < arrayLen; i++) {
            if (this.natUnit.equals(unitArray[i])) {
                nativeUnitIndex = i;
                break;
            }
        }

        // Find check unit index
        int checkUnitIndex = -1;
        for (int i = 0; i < arrayLen; i++) {
            if (this.chkUnit.equals(unitArray[i])) {
                checkUnitIndex = i;
                break;
            }
        }

        // Apply conversion if indices are valid
        if (nativeUnitIndex >= 0 && nativeUnitIndex < arrayLen &&
                checkUnitIndex >= 0 && checkUnitIndex < arrayLen &&
                conversionTable != null &&
                nativeUnitIndex < conversionTable.length &&
                checkUnitIndex < conversionTable[nativeUnitIndex].length) {

            // Example with cellType "M", native index 2 and check index 0: factor 0.01, so
            // natRange 500 gives checkRange 5.
            conversionFactor = conversionTable[nativeUnitIndex][checkUnitIndex];
            this.checkRange = this.checkRange * conversionFactor;
        }

        this.chkConv = conversionFactor;
    }

    @Override
    public boolean equals(Object object)
    {
        // Channels are equal when they have the same id, whatever their other settings are.
        if (object == this) return true;
        if (object == null || object.getClass() != this.getClass()) return false;
        Channel chk = (Channel) object;
        return id == chk.id;
    }

    @Override
    public int hashCode()
    {
        // Uses id alone, matching equals() so equal channels share a hash code.
        return this.id;
    }
}
