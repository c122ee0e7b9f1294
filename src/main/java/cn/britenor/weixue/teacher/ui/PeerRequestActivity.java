package cn.britenor.weixue.teacher.ui;

import cn.britenor.weixue.teacher.R;

import org.androidannotations.annotations.EActivity;

/**
 * 同行申请：与NewPeerActivity相同
 */
@EActivity(R.layout.new_peer_list)
public class PeerRequestActivity extends NewPeerActivity {
}
