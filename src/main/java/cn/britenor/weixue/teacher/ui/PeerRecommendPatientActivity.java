package cn.britenor.weixue.teacher.ui;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.annotations.EActivity;

/**
 * 老师推荐的学生：与MyPatientActivity相同
 */
@EActivity(R.layout.my_patient_list)
public class PeerRecommendPatientActivity extends MyPatientActivity {
}
