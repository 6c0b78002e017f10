/*
 * Holds one load cell's settings and keeps them in Android SharedPreferences, in a file named
 * after the device address with everything but ASCII letters and digits removed. ReadStored,
 * SaveSettings and ClearSettings map each field to a key taken from string resources, then pass
 * the per-channel work to Channel objects stored under "address-id". All three reach the
 * application context through MainActivity.Instance, so that instance must exist before any of
 * them runs. copyFrom copies every field from another instance and merges its channels by id.
 */
package eu.pelnerix.smartloadcell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CellSettings {




    /**
     * Exact, case-sensitive value of mode that isMultiplePeaks looks for.
     */
    private static String MULTIPLE_PEAKS = "Multiple Peaks";

    public int numberOfChannels = 0;
    public boolean displacementCell = false;
    public boolean isDisplayedDevice = false;

    public String firmware = "";
    public String laird_version = "";
    public String design = "";
    public String serial = "";

    public Integer maxRate = 0;

    public String address = "";
    public String name = "";
    public String sendto_address = "";
    public String sendto_name = "";
    public Boolean ch2Selected = false;

    public String calDate = "";
    public String setDate = "";


    public Float dispRate = 0.0f;
    /**
     * Starts as "Continuous", but ReadStored falls back to an empty string when the stored key is
     * missing, so a loaded mode can be "".
     */
    public String mode = "Continuous";
    public Float tmo = 0.0f;
    public Float disp_lower = 0.0f;
    public Float disp_upper = 0.0f;
    private Integer bins = 0;
    public Float length = 0.0f;
    public Integer offTime = 0;
    private String eMail = "";
    public boolean autoSave = false;
    public boolean limitAlarm = false;
    public boolean sendTo = false;
    public int stopTriggerMode = 0;
    public Float stopOn = 0.0f;
    public Float stopOnTrigger = 0.0f;
    public Float stopOnDisplacement = 0.0f;


    /**
     * The constructor fills this with channel ids 0 and 1. readChannels, saveChannels and
     * clearChannels all walk it and build each channel's storage name from address and id.
     */
    public List<Channel> channels;

    /**
     * Creates a new instance with both channels present, so getChannel finds ids 0 and 1 before
     * anything is read from storage.
     */
    public CellSettings()
    {
        channels = new ArrayList<>();
        // initialise channels with 0 and 1
        for (int i = 0; i < 2; i++) {
            channels.add(new Channel(i));
        }

    }

    /**
     * Assigns every field from cs, including the private bins and eMail. The Channel objects are
     * not replaced; their values are copied into this instance's channels that have matching ids.
     */
    public void copyFrom (CellSettings cs)
    {

        this.address = cs.address;
        this.name = cs.name;
        this.sendto_address = cs.sendto_address;
        this.sendto_name = cs.sendto_name;

        this.firmware = cs.firmware;
        this.laird_version = cs.laird_version;
        this.design = cs.design;
        this.serial = cs.serial;

        this.numberOfChannels = cs.numberOfChannels;
        this.displacementCell = cs.displacementCell;
        this.isDisplayedDevice = cs.isDisplayedDevice;
        this.maxRate = cs.maxRate;
        this.ch2Selected = cs.ch2Selected;

        this.calDate = cs.calDate;
        this.setDate = cs.setDate;
        this.dispRate = cs.dispRate;
        this.mode = cs.mode;
        this.tmo = cs.tmo;
        this.disp_lower = cs.disp_lower;
        this.disp_upper = cs.disp_upper;
        this.bins = cs.bins;

        this.length = cs.length;
        this.offTime = cs.offTime;
        this.eMail = cs.eMail;
        this.autoSave = cs.autoSave;
        this.limitAlarm = cs.limitAlarm;
        this.sendTo = cs.sendTo;

        this.stopTriggerMode = cs.stopTriggerMode;
        this.stopOn = cs.stopOn;
        this.stopOnTrigger = cs.stopOnTrigger;
        this.stopOnDisplacement = cs.stopOnDisplacement;

        // Merges by id rather than taking cs's list, so code that holds this instance's Channel
        // objects sees the new values.
        copyChannels(cs.channels);

    }

    /**
     * Loads from the file named by the converted addr, for example "00:1A:7D:DA:71:13" becomes
     * "001A7DDA7113". Returns true only when a non-empty address was stored. Otherwise only
     * address, name and the two send-to fields are overwritten, with "" when their keys are
     * missing, and every other field keeps its current value.
     */
    public boolean ReadStored(String addr)
    {
        boolean hasReadSomething = false;
        String myaddress = ConvertAddress(addr);

        final MainActivity myMainScreen = MainActivity.Instance;
        final Context appContext = myMainScreen.getApplicationContext();
        SharedPreferences sharedPref = appContext.getSharedPreferences(myaddress, Context.MODE_PRIVATE);

        this.address =  sharedPref.getString(appContext.getResources().getString(R.string.stored_address), "");
        this.name    =   sharedPref.getString(appContext.getResources().getString(R.string.stored_name),"");
        this.sendto_address  =   sharedPref.getString(appContext.getResources().getString(R.string.stored_sendto_address),"");
        this.sendto_name = sharedPref.getString(appContext.getResources().getString(R.string.stored_sendto_name),"");

        // An empty stored address is treated as "nothing saved for this device", so the rest of
        // the file is not read.
        if (this.address.length() > 0)
        {
            hasReadSomething = true;
            this.firmware = sharedPref.getString(appContext.getResources().getString(R.string.stored_firmware),"");
            this.laird_version = sharedPref.getString(appContext.getResources().getString(R.string.stored_laird_version),"");
            this.design = sharedPref.getString(appContext.getResources().getString(R.string.stored_design),"");
            this.serial = sharedPref.getString(appContext.getResources().getString(R.string.stored_serial),"");
            // Defaults to 1 when the key is absent, unlike the constructor's 0.
            this.numberOfChannels = sharedPref.getInt(appContext.getResources().getString(R.string.stored_chanel), 1);
            this.displacementCell = sharedPref.getBoolean(appContext.getResources().getString(R.string.stored_displacementcell),false);
            this.isDisplayedDevice = sharedPref.getBoolean(appContext.getResources().getString(R.string.stored_isdisplayeddevice),false);
            this.maxRate = sharedPref.getInt(appContext.getResources().getString(R.string.stored_maxRate),0);
            this.ch2Selected  = sharedPref.getBoolean(appContext.getResources().getString(R.string.stored_ch2Selected),false);
            this.dispRate  = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_displayRate),0.0f);
            this.calDate =  sharedPref.getString(appContext.getResources().getString(R.string.stored_calibDate),"");
            this.setDate =  sharedPref.getString(appContext.getResources().getString(R.string.stored_setDate),"");
            this.mode = sharedPref.getString(appContext.getResources().getString(R.string.stored_mode),"");
            this.tmo = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_tmo),0.0f);
            this.disp_lower = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_disp_lower),0.0f);
            this.disp_upper = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_disp_upper),0.0f);
            this.bins = sharedPref.getInt(appContext.getResources().getString(R.string.stored_bins),0);
            this.length = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_length),0.0f);
            this.offTime = sharedPref.getInt(appContext.getResources().getString(R.string.stored_offTime),0);
            this.eMail = sharedPref.getString(appContext.getResources().getString(R.string.stored_mail),"");
            this.autoSave = sharedPref.getBoolean(appContext.getResources().getString(R.string.stored_autosave),false);
            this.limitAlarm = sharedPref.getBoolean(appContext.getResources().getString(R.string.stored_limit_alarm),false);
            this.sendTo = sharedPref.getBoolean(appContext.getResources().getString(R.string.stored_sendto),false);
            this.stopTriggerMode = sharedPref.getInt(appContext.getResources().getString(R.string.stored_stopTriggerMode), 0);
            this.stopOn = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_stopOn), 0.0f);
            this.stopOnTrigger = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_stopOnTrigger), 0.0f);
            this.stopOnDisplacement = sharedPref.getFloat(appContext.getResources().getString(R.string.stored_stopOnDisplacement), 0.0f);

            // Runs after address is loaded, because the channel storage names are built from
            // this.address with its separators kept, not from the converted addr.
            readChannels();

        }

        return hasReadSomething;
    }

    /**
     * For ids 0 and 1, takes the matching list entry or a new Channel, has it load from
     * "address-id", then puts it back in the list.
     */
    public void readChannels() {
        for (int i = 0; i < 2; i++) {
            Channel ch = getChannel(i);
            ch.ReadStored(address + "-" + i);
            addOrReplaceChannel(channels, ch);
        }
    }

    /**
     * Linear search by id. When no match exists it returns a new Channel that is not added to the
     * list, so the result is never null.
     */
    private Channel getChannel(int chId) {
        for(Channel ch: channels) {
            if (ch.id == chId) {
                return ch;
            }
        }

        return new Channel(chId);
    }

    /**
     * For each incoming channel, copies its values into the channel with the same id. getChannel
     * always returns an object, so the add branch is not reached.
     */
    private void copyChannels(List<Channel> newChannels) {
        List<Channel> result = channels;

        for (Channel newChannel : newChannels) {
            Channel oldChannel = getChannel(newChannel.id);

            if (oldChannel != null) {
                oldChannel.copyFrom(newChannel);
            } else {
                result.add(newChannel);
            }
        }

    }

    /**
     * Finds the position through indexOf, which relies on T's equals. A channel taken from the
     * list is found and set back in its own slot. A channel built by getChannel is appended.
     */
    private <T> void addOrReplaceChannel(List<T> list, T element) {
        int index = list.indexOf(element);

        if (index >= 0) {
            list.set(index, element);
        } else {
            list.add(element);
        }
    }


    /**
     * Writes every field under the same keys that ReadStored uses, then saves the channels.
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * ReadStored straight after this sees the new values.
     */
    public void SaveSettings (String addr)
    {
        String myaddress = ConvertAddress(addr);

        final MainActivity myMainScreen = MainActivity.Instance;
        final Context appContext = myMainScreen.getApplicationContext();
        SharedPreferences sharedPref = appContext.getSharedPreferences(myaddress, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(appContext.getResources().getString(R.string.stored_address), this.address);
        editor.putString(appContext.getResources().getString(R.string.stored_name), this.name);
        editor.putString(appContext.getResources().getString(R.string.stored_sendto_address), this.sendto_address);
        editor.putString(appContext.getResources().getString(R.string.stored_sendto_name), this.sendto_name);

        editor.putString(appContext.getResources().getString(R.string.stored_firmware), this.firmware);
        editor.putString(appContext.getResources().getString(R.string.stored_laird_version), this.laird_version);
        // maxRate is an Integer that putInt unboxes, so it must not be null when saving.
        editor.putInt(appContext.getResources().getString(R.string.stored_maxRate), this.maxRate);
        editor.putString(appContext.getResources().getString(R.string.stored_design), this.design);
        editor.putString(appContext.getResources().getString(R.string.stored_serial), this.serial);
        editor.putInt(appContext.getResources().getString(R.string.stored_chanel), this.numberOfChannels);
        editor.putBoolean(appContext.getResources().getString(R.string.stored_displacementcell), this.displacementCell);
        editor.putBoolean(appContext.getResources().getString(R.string.stored_isdisplayeddevice), this.isDisplayedDevice);
        editor.putBoolean(appContext.getResources().getString(R.string.stored_ch2Selected), this.ch2Selected);
        editor.putString(appContext.getResources().getString(R.string.stored_calibDate),this.calDate);
        editor.putString(appContext.getResources().getString(R.string.stored_setDate),this.setDate);

        editor.putFloat(appContext.getResources().getString(R.string.stored_displayRate),this.dispRate);
        editor.putString(appContext.getResources().getString(R.string.stored_mode), this.mode);
        editor.putFloat(appContext.getResources().getString(R.string.stored_tmo), this.tmo);
        editor.putFloat(appContext.getResources().getString(R.string.stored_disp_lower), this.disp_lower);
        editor.putFloat(appContext.getResources().getString(R.string.stored_disp_upper), this.disp_upper);
        editor.putInt(appContext.getResources().getString(R.string.stored_bins), this.bins);
        editor.putFloat(appContext.getResources().getString(R.string.stored_length), this.length);
        editor.putInt(appContext.getResources().getString(R.string.stored_offTime), this.offTime);
        editor.putString(appContext.getResources().getString(R.string.stored_mail), this.eMail);
        editor.putBoolean(appContext.getResources().getString(R.string.stored_autosave), this.autoSave);
        editor.putBoolean(appContext.getResources().getString(R.string.stored_limit_alarm), this.limitAlarm);
        editor.putBoolean(appContext.getResources().getString(R.string.stored_sendto), this.sendTo);
        editor.putInt(appContext.getResources().getString(R.string.stored_stopTriggerMode), this.stopTriggerMode);
        editor.putFloat(appContext.getResources().getString(R.string.stored_stopOn), this.stopOn);
        editor.putFloat(appContext.getResources().getString(R.string.stored_stopOnTrigger), this.stopOnTrigger);
        editor.putFloat(appContext.getResources().getString(R.string.stored_stopOnDisplacement), this.stopOnDisplacement);

        editor.apply();

        // The channel files are keyed by this.address, not by the addr parameter, so the two need
        // to agree for the channels to be found again.
        saveChannels();
    }

    /**
     * Each channel saves to "address-id", for example "00:1A:7D:DA:71:13-1" for channel 1.
     */
    public void saveChannels() {
        for (Channel ch : channels) {
            ch.SaveSettings( address + "-" + ch.id);
        }
    }

    /**
     * Removes all keys for the device, reloads, and then empties the shared "SmartCellSettings"
     * preferences file.
     */
    public void ClearSettings(String addr)
    {
        String myaddress = ConvertAddress(addr);

        final MainActivity myMainScreen = MainActivity.Instance;
        final Context appContext = myMainScreen.getApplicationContext();

        // Must run before the file is cleared and reloaded, while this.address still holds the
        // device address. Afterwards ReadStored blanks address, and clearChannels would then
        // target "-0" and "-1".
        clearChannels();

        SharedPreferences sharedPref;
        sharedPref = appContext.getSharedPreferences(myaddress, Context.MODE_PRIVATE);
        // Clears only this device's file. The apply is in memory at once, so the ReadStored below
        // reads empty values.
        sharedPref.edit().clear().apply();

        ReadStored(addr);  // reload from the cleared file, which blanks the address, name and send-to fields.

        // also clear the Preferences file - SmartCellSettings.xml
        sharedPref = appContext.getSharedPreferences("SmartCellSettings", Context.MODE_PRIVATE);
        // This file name does not depend on addr, so clearing any one device also empties it for
        // all devices.
        sharedPref.edit().clear().apply();

    }

    public void clearChannels() {
        for (Channel ch : channels) {
            // Uses the current address for each channel, which matches the names saveChannels
            // wrote only if address has not changed since the save.
            ch.ClearSettings(address + "-" + ch.id);
        }
    }

    /**
     * Throws a NullPointerException if mode was set to null. A stored empty mode simply returns
     * false.
     */
    public boolean isMultiplePeaks()
    {
        return (this.mode.equals(MULTIPLE_PEAKS));
    }


    /**
     * Builds the preferences file name by keeping only the characters in 0-9, A-Z and a-z, in
     * their original order. An empty input gives an empty name.
     */
    private String ConvertAddress(String origAddress)
    {
        String aVal = "";

        char myStr[] = origAddress.toCharArray();
        for (char c :  myStr)
        {
            // The check covers ASCII ranges only, so accented or other non-ASCII letters are
            // dropped. Addresses that differ only in punctuation, such as "AB:CD" and "AB-CD", map
            // to the same file "ABCD".
            if ( ('0' <= c && c<= '9') || ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')  )
            {
                aVal += c;
            }
        }
        return aVal;
    }


}
