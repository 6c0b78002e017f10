/*
 * Lists Bluetooth devices with one row per device, showing its name and address. The
 * three-argument constructor hands the list to ArrayAdapter and keeps its own reference, which
 * getView, add and isDeviceAlreadyAdded all read. Rows are recycled through a ViewHolder stored in
 * each view's tag.
 */
package eu.pelnerix.smartloadcell.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.pelnerix.smartloadcell.R;

import java.util.List;

public class BTDeviceAdapter extends ArrayAdapter<BTDevice> {

    /**
     * The same list object given to super, so changes made here are visible to ArrayAdapter's
     * count.
     */
    List<BTDevice> pairedDevices = null;
    boolean _sendToConnect;
    LayoutInflater mInflater;

    /**
     * Leaves pairedDevices and mInflater null. getView, add and isDeviceAlreadyAdded need the
     * three-argument constructor.
     */
    public BTDeviceAdapter(Context context, int resource) {
        super(context, resource);
    }

    public BTDeviceAdapter(Context context, List<BTDevice> pairedDevices, boolean sendToConnect) {
        super(context, R.layout.item_paired, pairedDevices);
        this.pairedDevices = pairedDevices;
        _sendToConnect = sendToConnect;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view. Reused rows take their holder
        // from the tag and skip the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_paired, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.addressView = convertView.findViewById(R.id.tvAddr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(pairedDevices.get(position).getName());
        holder.addressView.setText(pairedDevices.get(position).getAddress());

        return convertView;
    }

    @Override
    public void add(BTDevice theDevice) {
        pairedDevices.add(theDevice);
    }

    /**
     * Matches by address alone, with a linear scan. Two devices with different names but the same
     * address count as duplicates.
     */
    public boolean isDeviceAlreadyAdded(BTDevice theDevice) {
        for (BTDevice device: pairedDevices) {
            if (device.getAddress().equals(theDevice.getAddress())){
                return true;
            }
        }

        return false;
    }

    static class ViewHolder {
        TextView nameView;
        TextView addressView;
    }
}
