/*
 * Settings screen where the user picks an output directory with the system document-tree picker
 * and types a file name. Both are kept on the hosting MainActivity in mRecordUri and
 * mRecordFileName, and its mInRecord flag says whether recording is on. The start button checks
 * both fields, stores the trimmed name, and runs a background task. Unless recording is already
 * on, that task replaces any existing file in the directory with a new empty one. If it succeeds,
 * mInRecord is set and the start/stop buttons swap their enabled state. All shared state is
 * reached through getMainAct, which returns null while the fragment is detached.
 */
package com.example.test03;

import Model.HandleDataFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

/**
 *  錄製位址與檔名設置.
 *
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SetupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class SetupFragment extends HandleDataFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText   mDirET;              //  目錄選取編輯欄位.
    private EditText   mFileET;             //  檔名編輯欄位.
    private Button     mStartOutput;        //  開始記錄按鈕.
    private Button     mStopOutput;         //  中止記錄按鈕.

    private OnFragmentInteractionListener mListener;

    public SetupFragment() {
        //  Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SetupFragment.
     */
    public static SetupFragment newInstance(String param1, String param2) {
        SetupFragment fragment = new SetupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    //   目錄選取結果處理.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PATH_SEL is the request code the directory button passes to startActivityForResult. Only
        // a RESULT_OK answer replaces the stored directory.
        if (requestCode == CHelp.PATH_SEL) {
            if (resultCode == Activity.RESULT_OK) {
                // Shows only the path part of the returned URI, while onCreateView shows the whole
                // URI string for a directory restored from the activity.
                mDirET.setText(data.getData().getPath());
                //  記錄參數.
                MainActivity mainAct = getMainAct();
                if (mainAct != null) {
                    // The raw tree URI is kept because checkUri later opens it with
                    // DocumentFile.fromTreeUri.
                    mainAct.mRecordUri = data.getData();
                }
            }
        }
    }

   //  檢查目錄與檔名正確性.
    private boolean checkUri() {
        try {
            MainActivity mainAct = getMainAct();
            if (mainAct != null) {
                // fromTreeUri expects the tree URI given by ACTION_OPEN_DOCUMENT_TREE. Any
                // exception raised in this block lands in the catch and makes the method return
                // false.
                DocumentFile pickedDir = DocumentFile.fromTreeUri(getContext(), mainAct.mRecordUri);
                //  檢查指定檔案是否存在.
                DocumentFile pf = pickedDir.findFile(mainAct.mRecordFileName + ".txt");
                // An existing file named after mRecordFileName plus ".txt" is deleted first, then
                // a fresh one is created. Both branches return true only when createFile gives
                // back a non-null file.
                if (pf != null) {
                    pf.delete();
                    //  建立.
                    DocumentFile newFile = pickedDir.createFile("text/plain", mainAct.mRecordFileName);
                    if (newFile != null) {
                        return true;
                    }
                } else {
                    //  建立.
                    DocumentFile newFile = pickedDir.createFile("text/plain", mainAct.mRecordFileName);
                    if (newFile != null) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        final View fv = inflater.inflate(R.layout.fragment_setup, container, false);

        MainActivity mainAct = getMainAct();

        //  選取目錄編輯欄位.
        mDirET = fv.findViewById(R.id.dirSelET);
        // Restores the directory chosen earlier, so the field is filled again when the view is
        // recreated.
        if (mainAct != null && mainAct.mRecordUri != null) {
            mDirET.setText(mainAct.mRecordUri.toString());
        }

        //  檔名編輯欄位.
        mFileET = fv.findViewById(R.id.fileName);
        if (mainAct != null) {
            // A null or empty stored name leaves the field as it was inflated.
            if (!CHelp.isStringNullOrEmpty(mainAct.mRecordFileName)) {
                mFileET.setText(mainAct.mRecordFileName);
            }
        }

        //  目錄選取.
        Button dirSelBut = fv.findViewById(R.id.dirSelBT);
        // The same request code, PATH_SEL, is checked in onActivityResult.
        dirSelBut.setOnClickListener(view -> {
            // ACTION_OPEN_DOCUMENT_TREE lets the user choose a whole directory rather than a
            // single file.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // 選取結果會回傳至 onActivityResult 函數
            startActivityForResult(Intent.createChooser(
                    intent, getString(R.string.selectDir)),
                    CHelp.PATH_SEL);
        });

        //   開始輸出.
        mStartOutput = fv.findViewById(R.id.startOutput);
        mStartOutput.setOnClickListener(view -> {
            // The directory field is checked before the file name, so only the first missing value
            // is reported. For example, a name of "   " trims to empty and shows the noFileName
            // warning.
            if (CHelp.isStringNullOrEmpty(mDirET.getText().toString().trim())) {
                CHelp.showWarnMsg(view, getString(R.string.selectDir));
            } else if (CHelp.isStringNullOrEmpty(mFileET.getText().toString().trim())) {
                CHelp.showWarnMsg(view, getString(R.string.noFileName));
            } else {
                //  開始記錄.
                if (mainAct != null) {
                    // The name is stored before the task starts, because checkUri reads it from
                    // the activity on the background thread.
                    mainAct.mRecordFileName = mFileET.getText().toString().trim();      //  取得檔名.
                    CCheckUriTask checkUriTask = new CCheckUriTask();
                    checkUriTask.execute();
                }
            }
        });

        //  結束輸出鈕事件;
        mStopOutput = fv.findViewById(R.id.stopOutput);
        mStopOutput.setOnClickListener(view -> {
            // Clears the activity's recording flag and then refreshes the buttons, so start is
            // enabled again.
            mainAct.mInRecord = false;
            setOutputButState();
        });

        setOutputButState();

        return fv;
    }

    /**
     * Runs the file check off the UI thread and shows a progress dialog while it works.
     * onPreExecute and onPostExecute run on the UI thread around doInBackground.
     */
    private class CCheckUriTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProcess;

        @Override
        protected void onPreExecute() {
            mProcess = new ProgressDialog(getContext());
            mProcess.setMessage(getString(R.string.wait));
            mProcess.setTitle(getString(R.string.createOutput));
            mProcess.show();
        }

        @Override
        protected void onPostExecute(Boolean retOK) {
            // Once detached, by rotation or by leaving the screen, there is nothing to update.
            MainActivity mainAct = getMainAct();
            if (mainAct == null) return;
            // The dialog is dismissed only after the attachment check, and before either result
            // message is shown.
            mProcess.dismiss();
            // Only a successful check turns recording on. On failure mInRecord stays unchanged and
            // a warning is shown.
            if (retOK) {
                mainAct.mInRecord = true;
                setOutputButState();
                CHelp.showOkMsg(getView(), getString(R.string.opOK));
            } else {
                CHelp.showWarnMsg(getView(), getString(R.string.cannotfile));
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MainActivity mainAct = getMainAct();
            if (mainAct != null) {
                // While recording is on, the task succeeds at once and leaves the directory
                // untouched, so an active output file is not deleted or recreated.
                if (mainAct.mInRecord) {
                     return true;
                }
                return checkUri();
            }
            return false;
        }
    }

    /**
     * The listener is the context received in onAttach, cast to MainActivity. Because onDetach
     * clears the listener, this returns null whenever the fragment is not attached.
     */
    MainActivity getMainAct() {
        MainActivity mainAct = null;
        if (mListener != null) {
            mainAct = (MainActivity) mListener;
        }
        return mainAct;
    }

    //  設定記錄開始按鈕狀態.
    private void setOutputButState() {
        MainActivity mainAct = getMainAct();
        // Detached fragments leave the buttons unchanged.
        if (mainAct == null) {
            return;
        }
        // Exactly one of the two buttons is enabled at any time, matching mInRecord.
        if (mainAct.mInRecord) {
            mStartOutput.setEnabled(false);
            mStopOutput.setEnabled(true);
        } else {
            mStartOutput.setEnabled(true);
            mStopOutput.setEnabled(false);
        }
    }

    private boolean writeToFile(String fileName, String data) {
        try {
            //  internal area.
            File f = new File(getContext().getFilesDir(), fileName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream outputFile = new FileOutputStream(f);
            outputFile.write(data.getBytes());
            outputFile.close();
        } catch (Exception e) {
            Log.e("exp", e.toString());
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes getMainAct return null, which the task and the button-state
        // code check before touching the activity.
        mListener = null;
    }

    @Override
    public void onHandleData(String cmdId, String data) {
        // Passes every command straight to HandleDataFragment. This fragment adds no handling of
        // its own.
        super.onHandleData(cmdId, data);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * onAttach requires the host activity to implement this interface.
         */
        void onSetupFragmentInteraction(Uri uri);
    }
}
