/*
 * Fragment base with two empty hooks for subclasses to override.
 */
package Model;

import android.support.v4.app.Fragment;

//处理设备数据的接口Fragment
public class HandleDataFragment extends Fragment {
	 public void onHandleData(String cmdId, String data){}
	 public void doManualCmd(String cmd){}
}
