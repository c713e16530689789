/*
 * Calibration screen: it buffers reply text from the device, plots one axis of readings and
 * derives a scale and offset from their running extremes. Attaching sends PE then RM, and the
 * comma count of the RD reply line picks one or three axes and fills the axis spinner. The
 * calibrate button reads the field value, resets the extremes and sends PE then VC; each VC chunk
 * is split into RV lines, parsed, charted and folded into the extremes and results. The save
 * buttons hand the displayed scale and offset to CSaveTask, which sends PE and two setting
 * commands with pauses.
 */
package com.example.test03;

import Model.CVector3;
import Model.HandleDataFragment;
import Model.USBMAGAXI;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.Locale;

public class CalFragment extends HandleDataFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Button mSaveInRuntime, mSaveInRom,mStopBut;
    private String mParam1, mParam2,mRevData;
    private TextView mCalValTV, mNeqVol, mPosVol, mOffsetTV;
    private Spinner mAxiSpinner;
    private Button mCalSel, mResetChart;
    private EditText mCalField;
    /**
     * Spinner position 0, 1 or 2, which getThreeAxiString and getThreeAxiValue map to x, y or z.
     */
    private int mCurSelAx;
    /**
     * Scroll throttle, in milliseconds: mCurTime is when the chart last scrolled, and mShowInter
     * is the longest scroll measured so far.
     */
    private long mShowInter,mCurTime;
    private float mCalFieldValue;
    private OnFragmentInteractionListener mListener;
    private GraphView mPlot;
    private LineGraphSeries<DataPoint> mSeries = new LineGraphSeries<>();
    /**
     * Stays NONE until an RD line arrives with one or three fields; while it is NONE, VC data is
     * ignored and the save buttons do nothing.
     */
    private USBMAGAXI mUSBAxis = USBMAGAXI.NONE;
    /**
     * X coordinate of the next chart point; only the reset button sets it back to 0.
     */
    private int mDataPointIndex = 0;



    /**
     * The extremes start at opposite ends so the first sample sets both: after one sample of 0.3,
     * the minimum and maximum are both 0.3.
     */
    private float mMostNeqVol = Float.MAX_VALUE;
    private float mMostPosVol = -Float.MAX_VALUE;


    /**
     * Only counts of 1 and 3 change the mode and reload the spinner from the matching string
     * array. Any other count keeps the previous mode, and nothing changes while detached.
     */
    private void setAxi(int axiNum){
        if (mListener == null) return;
        if (axiNum == 1) {
            mUSBAxis=USBMAGAXI.ONE_AXIS;
            ArrayAdapter<CharSequence> ad = ArrayAdapter
                    .createFromResource(getContext(), R.array.axis_x,
                            R.layout.spinner_item);
            ad.setDropDownViewResource(R.layout.spinner_item);
            mAxiSpinner.setAdapter(ad);
        }

        if (axiNum == 3) {
            mUSBAxis=USBMAGAXI.THREE_AXIS;
            ArrayAdapter<CharSequence> ad = ArrayAdapter
                    .createFromResource(getContext(), R.array.axis_xyz,
                            R.layout.spinner_item);
            ad.setDropDownViewResource(R.layout.spinner_item);
            mAxiSpinner.setAdapter(ad);
        }
    }

    /**
     * Takes the first complete line starting at "RD", without its CRLF, and removes it and
     * anything before it from the buffer. Example: the buffer "xRDa,b\r\nRV" returns "RDa,b" and
     * leaves "RV". With no RD, or no CRLF after it, it returns "" and leaves the buffer untouched
     * so a later chunk can complete the line.
     */
    private String getRDStr(){
        String rt="";
        int s=mRevData.indexOf("RD");
        if(-1==s) return rt;
        int e=mRevData.indexOf("\r\n",s);
        if(-1==e) return rt;
        rt=mRevData.substring(s,e);
        rt.trim();
        int lenReceived=mRevData.length();
        if(lenReceived==e+2)
            mRevData="";
        else
            mRevData=mRevData.substring(e + 2);
        return rt;
    }
    /**
     * Pulls every complete RV line from the buffer in order, discarding text before each one. It
     * stops when no RV remains, when the last RV has no CRLF yet (that partial line stays for the
     * next chunk), or when the buffer is used up.
     */
    private ArrayList<String> getRVStrList(){
        ArrayList<String> rt=new ArrayList<>();
        do {
            int s = mRevData.indexOf("RV");
            if (-1 == s) return rt;
            int e = mRevData.indexOf("\r\n", s);
            if (-1 == e) return rt;
            String st = mRevData.substring(s, e);
            st.trim();
            rt.add(st);
            int lenReceived=mRevData.length();
            if(lenReceived==e+2)
                mRevData="";
            else
                mRevData = mRevData.substring(e + 2);
            if(mRevData.equals("")) break;
        }while (true);
        return rt;
    }
    /**
     * Receives a chunk of reply text tagged with a command id. Only RM and VC are handled, and
     * each appends the chunk to the shared buffer before extracting whole lines.
     */
    @Override
    public void onHandleData(String cmdId,String data) {
        try {
            if(cmdId=="RM"){
                mRevData += data;
                String rStr=getRDStr();
                if(rStr.equals("")) return ;
                // The number of comma-separated fields sets the axis mode: one field means one
                // axis, three fields mean three axes.
                String[] RDResults = rStr.split(",");
                setAxi(RDResults.length);
                // The calibrate button becomes usable only once the axis mode is known.
                if (USBMAGAXI.NONE != mUSBAxis){
                    if(mCalSel!=null)
                        mCalSel.setEnabled(true);
                }
            }
            if (cmdId == "VC") {
                if (USBMAGAXI.NONE == mUSBAxis) return;

                mRevData += data;
                ArrayList<String> tRes=getRVStrList();
                for(String tStr:tRes){
                    CVector3 v = parseCmd_RV(tStr);
                    // A line that fails to parse is skipped; the lines after it still count.
                    if (null == v) continue;

                    // One-axis devices plot X, while three-axis devices plot whichever axis the
                    // spinner currently names. Changing the spinner while streaming switches the
                    // plotted axis without resetting the extremes.
                    if (mUSBAxis == USBMAGAXI.ONE_AXIS) {
                        if (v.mX > mMostPosVol)
                            mMostPosVol = v.mX;
                        if (v.mX < mMostNeqVol)
                            mMostNeqVol = v.mX;
                        // Keeps at most 2000 points, dropping the oldest, and does not scroll
                        // here; scrolling is throttled below.
                        mSeries.appendData(new DataPoint(mDataPointIndex++, v.mX), false, 2000, true);
                    }

                    if (mUSBAxis == USBMAGAXI.THREE_AXIS) {
                        float targetVal = getThreeAxiValue(v);
                        if (targetVal > mMostPosVol)
                            mMostPosVol = targetVal;
                        if (targetVal < mMostNeqVol)
                            mMostNeqVol = targetVal;
                        mSeries.appendData(new DataPoint(mDataPointIndex++, targetVal), false, 2000, true);
                    }
                }


                if (USBMAGAXI.ONE_AXIS == mUSBAxis || USBMAGAXI.THREE_AXIS == mUSBAxis) {
                    // Scrolls only when more time has passed than the slowest scroll so far took,
                    // and raises that interval to each new slowest duration. Example: a 40 ms
                    // scroll sets mShowInter to 40, so the next scroll waits until more than 40 ms
                    // after this one.
                    long gap=System.currentTimeMillis()-mCurTime;
                    if(gap>mShowInter){
                        mCurTime=System.currentTimeMillis();
                        long scrollStart=System.currentTimeMillis();
                        mPlot.getViewport().scrollToEnd();
                        long duration=System.currentTimeMillis()-scrollStart;
                        if(duration>mShowInter)
                            mShowInter=duration;
                    }
                }
                // These two values are only displayed and use the device locale. A field of 0
                // gives an infinite or NaN scale. Before any valid sample, the scale shows
                // negative infinity while the offset shows 0.
                mPosVol.setText(String.format("%.06f", mMostPosVol));
                mNeqVol.setText(String.format("%.06f", mMostNeqVol));
                // Scale is half the peak-to-peak range divided by the entered field, times 1000.
                // Example: max 1.2, min -0.8, field 0.5 gives 2.0/0.5/2*1000 = 2000. Offset is the
                // midpoint, (1.2 + -0.8)/2 = 0.2. Both are sent as shown, so they always use a
                // decimal point.
                mCalValTV.setText(String.format(Locale.US, "%.06f", (mMostPosVol - mMostNeqVol) / mCalFieldValue / 2.0f * 1000));
                mOffsetTV.setText(String.format(Locale.US, "%.06f", (mMostPosVol+mMostNeqVol)/2));
            }
        } catch (Exception e) {
            // Any exception in either branch is shown as a long toast instead of propagating.
            CHelp.showMsgLong(getContext(),e.toString());
        }
    }

    /**
     * Gives the axis letter used in three-axis save commands; a position outside 0 to 2 yields "".
     */
    private String getThreeAxiString(){
        if(mCurSelAx==0) return "x";
        if(mCurSelAx==1) return "y";
        if(mCurSelAx==2) return "z";
        return "";
    }
    /**
     * Gives the value of the selected axis; a position outside 0 to 2 yields 0.
     */
    private float getThreeAxiValue(CVector3 v){
        if(mCurSelAx==0) return v.mX;
        if(mCurSelAx==1) return v.mY;
        if(mCurSelAx==2) return v.mZ;
        return .0f;
    }
    /**
     * Splits the text from the first "RV" on commas. Four fields fill x, y and z, while two fill
     * only x and leave y and z as constructed; either way, the number after the last "RV" in the
     * first field goes to mT. Example: "RV12,1.5,2.5,3.5" gives mT 12, x 1.5, y 2.5, z 3.5. Other
     * field counts return null, and a bad number is logged before returning null.
     */
    private CVector3 parseCmd_RV(String resData) {
        try {
            CVector3 rt = new CVector3();
            int idx = resData.indexOf("RV");
            if (-1 == idx)
                return null;
            String[] data = resData.substring(idx).split(",");
            if (data.length == 4) {
                rt.mX = Float.parseFloat(data[1]);
                rt.mY = Float.parseFloat(data[2]);
                rt.mZ = Float.parseFloat(data[3]);
                String t = data[0];
                rt.mT = Float.parseFloat(t.substring(t.lastIndexOf("RV") + 2));
                return rt;
            } else if (data.length == 2) {
                rt.mX = Float.parseFloat(data[1]);
                String t = data[0];
                rt.mT = Float.parseFloat(t.substring(t.lastIndexOf("RV") + 2));
                return rt;
            }
        } catch (Exception e) {
            Log.i("exp", e.toString());
        }
        return null;
    }

    public CalFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments bundle, which the framework keeps across recreation,
     * and onCreate reads them back.
     */
    public static CalFragment newInstance(String param1, String param2) {
        CalFragment fragment = new CalFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts the scroll throttle afresh each time the view is built.
        mShowInter=0;
        mCurTime=System.currentTimeMillis();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cal, container, false);
        mCalValTV = view.findViewById(R.id.mV_V_OeVal);
        mOffsetTV=view.findViewById(R.id.offsetVol);
        mCalField=view.findViewById(R.id.calField);
        mNeqVol = view.findViewById(R.id.neqVolVal);
        mPosVol = view.findViewById(R.id.posVolVal);
        mPlot = view.findViewById(R.id.plot);
        mSeries.setColor(Color.RED);

        mPlot.getGridLabelRenderer().setHorizontalAxisTitle("Data Point");
        mPlot.getGridLabelRenderer().setVerticalAxisTitle("Voltage");
        Display d=this.getActivity().getWindowManager().getDefaultDisplay();
        Point p=new Point();
        d.getSize(p);
        // The vertical labels get a tenth of the screen width in pixels.
        mPlot.getGridLabelRenderer().setLabelVerticalWidth(p.x/10);
        // The chart starts by showing x from 0 to 600, a window onto the up to 2000 retained
        // points.
        mPlot.getViewport().setXAxisBoundsManual(true);
        mPlot.getViewport().setMinX(0);
        mPlot.getViewport().setMaxX(600);
        mPlot.getViewport().setScrollable(true); // enables horizontal scrolling
        mPlot.getViewport().setScrollableY(true); // enables vertical scrolling
        mPlot.getViewport().setScalable(true); // enables horizontal zooming and scrolling
        mPlot.getViewport().setScalableY(true); // enables vertical zooming and scrolling
        mPlot.addSeries(mSeries);

        mAxiSpinner = view.findViewById(R.id.axiSP);
        mAxiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // New samples and the save buttons read this value, so the plotted axis changes at
                // once without clearing the chart or the extremes.
                mCurSelAx = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCalSel = view.findViewById(R.id.calSel);
        mCalSel.setOnClickListener((View v)->{
            // The field must hold a number; otherwise a warning is shown and nothing changes.
            try {
                mCalFieldValue=Float.parseFloat(mCalField.getText().toString());
            } catch (NumberFormatException e) {
                CHelp.showWarnMsg(v, getString(R.string.noField));
                return;
            }
            // Disables every control, then re-enables only reset and stop while samples stream.
            setState(false);
            mResetChart.setEnabled(true);
            mStopBut.setEnabled(true);
            // Only the extremes restart; the chart and the point index carry on from where they
            // were.
            mMostNeqVol=Float.MAX_VALUE;
            mMostPosVol=-Float.MAX_VALUE;

            if(mListener!=null){
                // The listener is used as MainActivity to send commands, with PE sent before VC.
                MainActivity mainAct=(MainActivity) mListener;
                mainAct.sendCmd("PE", 0);
                mainAct.sendCmd("VC", 500);
            }
        });

        mResetChart = view.findViewById(R.id.resetChart);
        mResetChart.setOnClickListener((View v)->{
            // Clears the chart, index, throttle and extremes but not the receive buffer or the
            // mode, so streaming continues into an empty chart.
            mSeries.resetData(new DataPoint[]{});
            mShowInter=0;
            mCurTime=System.currentTimeMillis();
            mDataPointIndex=0;
            mMostNeqVol = Float.MAX_VALUE;
            mMostPosVol = -Float.MAX_VALUE;
        });



        mStopBut = view.findViewById(R.id.stop);
        mStopBut.setOnClickListener((View v)->{
            // After disabling everything, re-enables all controls except reset and stop, then
            // sends PE.
            setState(false);
            mAxiSpinner.setEnabled(true);
            mCalSel.setEnabled(true);
            mSaveInRuntime.setEnabled(true);
            mSaveInRom.setEnabled(true);
            if(mListener!=null){
                MainActivity mainAct=(MainActivity) mListener;
                mainAct.sendCmd("PE",0);
            }
        });

        mSaveInRuntime = view.findViewById(R.id.saveRuntime);
        // Sends the scale and offset text as currently displayed, together with "0" for a runtime
        // save, the axis count and the axis letter.
        mSaveInRuntime.setOnClickListener((View v) -> {
            if (mUSBAxis == USBMAGAXI.THREE_AXIS)
                new CSaveTask().execute("0","3",getThreeAxiString(),mCalValTV.getText().toString(),
                        mOffsetTV.getText().toString());
            if (mUSBAxis == USBMAGAXI.ONE_AXIS)
                new CSaveTask().execute("0","1","x",mCalValTV.getText().toString(),
                        mOffsetTV.getText().toString());
        });

        mSaveInRom = view.findViewById(R.id.saveROM);
        // Works like the runtime save, but the first argument is "1", which selects the SW and OW
        // commands.
        mSaveInRom.setOnClickListener((View v) -> {
            if (mUSBAxis == USBMAGAXI.THREE_AXIS)
                new CSaveTask().execute("1","3",getThreeAxiString(),mCalValTV.getText().toString(),
                        mOffsetTV.getText().toString());
            if (mUSBAxis == USBMAGAXI.ONE_AXIS)
                new CSaveTask().execute("1","1","x",mCalValTV.getText().toString(),
                        mOffsetTV.getText().toString());
        });
        return view;
    }

    /**
     * Returns null once detached; the save task checks this to skip sending commands and updating
     * the UI.
     */
    MainActivity getMainAct(){
        if(mListener!=null)
            return (MainActivity) mListener;
        return null;
    }
    /**
     * Enables or disables the spinner and all five buttons together; callers re-enable individual
     * controls afterwards.
     */
    private void setState(boolean st){
        mAxiSpinner.setEnabled(st);
        mCalSel.setEnabled(st);
        mResetChart.setEnabled(st);
        mStopBut.setEnabled(st);
        mSaveInRom.setEnabled(st);
        mSaveInRuntime.setEnabled(st);
    }

    /**
     * The host must implement the listener, or this throws. The host is then used as MainActivity
     * to send PE and RM at once, and the RD reply sets the axis mode.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            ((MainActivity)mListener).sendCmd("PE",0);
            ((MainActivity) mListener).sendCmd("RM", 500);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops setAxi, command sending and the save task's UI updates.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onCalFragmentInteraction(Uri uri);
    }

    /**
     * Runs the save off the UI thread behind a progress dialog. Its arguments, in order, are "0"
     * for runtime or "1" for ROM, "1" or "3" axes, the axis letter, the scale text and the offset
     * text.
     */
    private class CSaveTask extends AsyncTask<String,String,Boolean>{
        private ProgressDialog mProcess;
        @Override
        protected void onPreExecute() {
            mProcess=new ProgressDialog(getContext());
            mProcess.setMessage(getString(R.string.wait));
            mProcess.setTitle(R.string.saving);
            mProcess.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Once detached, by rotation or by leaving the screen, there is nothing to update.
            if (getMainAct() == null) return;
            // Dismisses the dialog, then shows a blue success snackbar or a red failure snackbar
            // on the fragment's view.
            mProcess.dismiss();
            if(aBoolean)
                CHelp.showOkMsg(getView(),getString(R.string.opOK));
            else
                CHelp.showWarnMsg(getView(),getString(R.string.opFail));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows the command just sent.
            mProcess.setMessage(values[0]);
        }

        /**
         * Each chosen branch sends PE, waits 500 ms, sends the scale command, waits 2 s, sends the
         * offset command and waits 2 s, about 4.5 s in all. Three-axis commands put the axis
         * letter first, so axis "y" and scale "2000.000000" give "SM y 2000.000000". An interrupt
         * or any other exception returns false.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                boolean saveRuntime=false;
                boolean saveRom=false;
                if(strings[0]=="0")
                    saveRuntime=true;
                if(strings[0]=="1")
                    saveRom=true;
                boolean oneA=false;
                boolean threeA=false;
                if(strings[1]=="1")
                    oneA=true;
                if(strings[1]=="3")
                    threeA=true;
                String axis=strings[2];
                String magCal=strings[3];
                String amOff=strings[4];
                MainActivity mainAct=getMainAct();
                if(mainAct!=null){
                    if(saveRuntime){
                        if(oneA) {
                            mainAct.sendCmd("PE", 0);
                            publishProgress("PE");
                            Thread.sleep(500);
                            mainAct.sendCmd("SM "+magCal,0);
                            publishProgress("SM "+magCal);
                            Thread.sleep(2000);
                            mainAct.sendCmd("OM "+amOff,0);
                            publishProgress("OM "+amOff);
                            Thread.sleep(2000);
                        }
                        if(threeA){
                            mainAct.sendCmd("PE", 0);
                            publishProgress("PE");
                            Thread.sleep(500);
                            mainAct.sendCmd("SM "+axis+" "+magCal,0);
                            publishProgress("SM "+axis+" "+magCal);
                            Thread.sleep(2000);
                            mainAct.sendCmd("OM "+axis+" "+amOff,0);
                            publishProgress("OM "+axis+" "+amOff);
                            Thread.sleep(2000);
                        }
                    }
                    if(saveRom){
                        if(oneA) {
                            mainAct.sendCmd("PE", 0);
                            publishProgress("PE");
                            Thread.sleep(500);
                            mainAct.sendCmd("SW "+magCal,0);
                            publishProgress("SW "+magCal);
                            Thread.sleep(2000);
                            mainAct.sendCmd("OW "+amOff,0);
                            publishProgress("OW "+amOff);
                            Thread.sleep(2000);
                        }
                        if(threeA){
                            mainAct.sendCmd("PE", 0);
                            publishProgress("PE");
                            Thread.sleep(500);
                            mainAct.sendCmd("SW "+axis+" "+magCal,0);
                            publishProgress("SW "+axis+" "+magCal);
                            Thread.sleep(2000);
                            mainAct.sendCmd("OW "+axis+" "+amOff,0);
                            publishProgress("OW "+axis+" "+amOff);
                            Thread.sleep(2000);
                        }
                    }
                }
            }catch (Exception e){
                Log.i("exp",e.toString());
                return false;
            }
            return true;
        }
    }
}
