/*
 * Lists contacts as check boxes whose checked state lives in each bean's check flag. The
 * constructor sets that flag from the preselected entries, and each box's listener writes the
 * user's later changes back to it. Callers read the choice back from the beans in the list they
 * passed in.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melvivan.android.bean.ContactItemBean;
import com.melvivan.oam.R;

import java.util.List;

/**
 * Adapter listing contacts as check boxes; checking a row checks its contact.
 */
public class OAMContactAdapter extends BaseAdapter {

    private List<ContactItemBean> data;
    private LayoutInflater mInflater;

    /**
     * Contacts named in selectedUserIds start checked; an entry is an id or "id|name", as the
     * contact screen hands the choice back.
     */
    public OAMContactAdapter(Context context, List<ContactItemBean> data, List<String> selectedUserIds) {
        this.data = data;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every selected entry is compared with every contact. A contact matched more than once is
        // simply checked again, and a contact matched by no entry keeps whatever flag it already
        // had.
        for (String selected : selectedUserIds) {
            for (ContactItemBean item : data) {
                // Only the part before the first pipe is compared, so "42|x" and "42" both match
                // user id "42". The pipe is escaped because split takes a regex, and a bare |
                // would split between every character.
                if (item.getUserId().equals(selected.split("\\|")[0])) {
                    item.setCheck(true);
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (this.data != null) {
            return this.data.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactItemBean item = (ContactItemBean) getItem(position);
        convertView = this.mInflater.inflate(R.layout.contact_item, null);

        CheckBox check = (CheckBox) convertView.findViewById(R.id.contact_check);
        check.setText(item.getUserName());
        // The stored state is set before the listener is attached, so restoring it does not write
        // back to the bean.
        check.setChecked(item.isCheck());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is kept in the bean, so it survives when the row scrolls away and is
                // inflated again.
                item.setCheck(isChecked);
            }
        });
        return convertView;
    }

}
