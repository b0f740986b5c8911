/*
 * Shows a patient list with each row's name, an optional remark and an avatar loaded from a URL
 * built by UserConfig. A tap on the avatar reports the view and position to the listener.
 * updateRemark edits a loaded item in place and refreshes the list, so a changed remark shows
 * without reloading the data.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.config.UserConfig;
import com.zenvator.image.BitmapUtils;
import com.zenvator.widget.OnViewItemClickListener;

public class PatientAdapter extends ArrayAdapter<PatientInfo> {

    private LayoutInflater inflater;
    private OnViewItemClickListener listener;
    /**
     * Singleton taken once in the constructor, used only to build avatar download URLs.
     */
    private UserConfig urlBuilder;

    public PatientAdapter(Context context, OnViewItemClickListener listener) {
        super(context, R.layout.item_patient);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        urlBuilder = UserConfig.getInstance();
    }

    /**
     * Writes the remark into the first item whose id equals patientId, then notifies the list.
     * Once a match is found, patientId is set to null, so later equals(null) checks are false and
     * any duplicate ids further down keep their old remark.
     */
    public void updateRemark(String patientId, String remark) {
        for (int i = 0, len = getCount(); i < len; i++) {
            PatientInfo patientInfo = getItem(i);
            if (patientInfo.getPatientid().equals(patientId)) {
                patientInfo.setRemark(remark);
                patientId = null;
                remark = null;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View contentView = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_patient, parent, false);
            holder.avatarView = (ImageView) contentView.findViewById(R.id.img_patient);
            holder.nameText = (TextView) contentView.findViewById(R.id.tv_patient_name);
            holder.remarkText = (TextView) contentView.findViewById(R.id.tv_patient_remark);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PatientInfo item = getItem(position);
        holder.nameText.setText(item.getPatientName());
        String remarkStr = item.getRemark();
        // The remark is hidden when null or empty. The VISIBLE branch is needed because a recycled
        // row may have been hidden before.
        if (!TextUtils.isEmpty(remarkStr)) {
            holder.remarkText.setText(remarkStr);
            holder.remarkText.setVisibility(View.VISIBLE);
        } else {
            holder.remarkText.setVisibility(View.GONE);
        }
        // The URL is built from the avatar field, the patient id and 0, then loaded with
        // yb_default_patient passed as the default image.
        String imgurl = urlBuilder.getDownloadUrl(item.getAvatar(), item.getPatientid(), 0);
        BitmapUtils.loadImageWithDefault(holder.avatarView, imgurl, R.drawable.yb_default_patient);

        // A fresh listener is set on each bind, so the click reports this row's position and not
        // that of the row the view was first built for.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onViewItemClick(v, position);
            }
        });

        return contentView;
    }

    private class ViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView remarkText;
    }
}
