package cn.britenor.weixue.teacher.ui;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.annotations.EActivity;

/**
 * 学生申请：与NewPatientActivity相同
 */
@EActivity(R.layout.new_patient_list)
public class PatientRequestActivity extends NewPatientActivity {
}
