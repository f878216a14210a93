/*
 * LitePal record, through DataSupport, holding an ID, a path string, a long time value and a name.
 * Each setter stores its argument unchanged with no checks, so null text or any number is kept
 * exactly as given.
 */
package com.calrivio.safepic.b;

import org.litepal.crud.DataSupport;

public class CaptureInfoDB extends DataSupport {

    private int ID;
    public int getID() {
        return this.ID;
    }

    public void setID(int value) {
        ID = value;
    }

    private String Path;
    public String getPath() {
        return this.Path;
    }

    public void setPath(String value) {
        Path = value;
    }
    private long Time;
    public long getTime() {
        return this.Time;
    }

    public void setTime(long value) {
        Time = value;
    }
    private String Name;
    public String getName() {
        return this.Name;
    }

    public void setName(String value) {
        Name = value;
    }

}
