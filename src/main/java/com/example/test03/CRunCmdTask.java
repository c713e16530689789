/*
 * Stores a task id and one CCmd per command string, in argument order; this doTask always returns
 * false.
 */
package com.example.test03;

import Model.CCmd;

import java.util.ArrayList;

public class CRunCmdTask {
    protected int mId;
    protected ArrayList<CCmd> mCmds = new ArrayList<>();

    public CRunCmdTask(int taskId, String ... cmds){
        mId=taskId;
        for(String cmd:cmds){
            mCmds.add(new CCmd(cmd));
        }
    }

    protected boolean doTask(){
        return false;
    }
}
