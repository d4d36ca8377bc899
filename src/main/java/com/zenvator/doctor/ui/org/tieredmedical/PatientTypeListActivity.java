/*
 * Hosts MyPatientTypeFragment in select mode inside the flayout_main container, so a doctor can
 * pick a patient. AddTieredMedicalActivity opens this screen with request code 0 and reads a
 * "patient" extra from its result.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.MyPatientTypeFragment;

/**
 * 我的就诊人
 */
public class PatientTypeListActivity extends BaseActivity {
    @Override
    protected void initViews() {
        setTitleRes(R.string.medical_patient_select,true);
    }

    @Override
    protected void initData() {
        MyPatientTypeFragment patientTypeFragment = new MyPatientTypeFragment();
        // Select mode is set before the transaction is committed, so the fragment already has it
        // when it is attached.
        patientTypeFragment.setSelectMode(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.flayout_main, patientTypeFragment);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_type_list;
    }

    @Override
    protected void initEvents() {

    }
}
