/*
 * Holds the medicines of a prescription being written, one editable row each from
 * item_medicine_add_west. add rejects a medicine whose id is already in the list and shows a toast
 * instead. Each row lets the user remove the medicine, change its count through a NumberView that
 * writes straight into the item, and tap the usage area, which is forwarded with the row position
 * to the ItemClickListener given at construction. The name line is numbered from 1 and adds the
 * specification in full-width parentheses when there is one.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.NumberView;

/**
 * 医生开西药处方
 *
 */
public class MedicineAdapter extends ArrayAdapter<Prescription.PrescriptionMedicine> {
    private LayoutInflater inflater;
    /**
     * May be null, in which case usage taps are ignored.
     */
    private ItemClickListener itemClickListener;

    public MedicineAdapter(Context context, ItemClickListener clickListener) {
        super(context, R.layout.item_medicine_add_west);
        inflater = LayoutInflater.from(context);
        itemClickListener = clickListener;
    }

    @Override
    public void add(Prescription.PrescriptionMedicine object) {
        for (int i = 0; i < getCount(); i++) {
            if (object.getMedicineId().equals(getItem(i).getMedicineId())) {
                Toast.makeText(getContext(), R.string.medicine_already_add_toast, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        super.add(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MedicineViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_medicine_add_west, parent, false);
            holder = new MedicineViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tvMedicineName);
            holder.removeView = (ImageView) view.findViewById(R.id.remove);
            holder.numberView = (NumberView) view.findViewById(R.id.nvMedicineNum);
            holder.unitView = (TextView) view.findViewById(R.id.tvUnit);
            holder.usageLayout = view.findViewById(R.id.llUsage);
            holder.usageView = (TextView) view.findViewById(R.id.tvUsage);

            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);

        } else {
            holder = (MedicineViewHolder) view.getTag();
        }
        Prescription.PrescriptionMedicine medicine = getItem(position);

        // Listeners are replaced on every bind because a recycled row's views still hold listeners
        // that captured another position.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(getItem(position));
            }
        });
        // Writes the new count into the item in place; no change notification is sent, so the list
        // is not redrawn for a count change.
        holder.numberView.setOnNumberChangeListener(new NumberView.OnNumberChangeListener() {
            @Override
            public void onNumberChange(int number) {
                getItem(position).setMedicineNum(number);
            }
        });
        holder.usageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });

        // Position 0, name A and specification 10mg give "1、A（10mg）"; a null or empty
        // specification drops the parentheses.
        holder.nameView.setText((position + 1) + "、" + medicine.getMedicineName() + (TextUtils.isEmpty(medicine.getSpecification()) ? "" : "（" + medicine.getSpecification() + "）"));
        // The stored count is cast to int before it is handed to the NumberView.
        holder.numberView.setNumber((int) medicine.getMedicineNum());
        holder.unitView.setText(medicine.getUnit());
        holder.usageView.setText(medicine.getUsage());

        return view;
    }

    private class MedicineViewHolder {
        TextView nameView;
        ImageView removeView;
        NumberView numberView;
        TextView unitView;
        TextView usageView;
        View usageLayout;
    }
}
