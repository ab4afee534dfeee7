/*
 * Thin lower-camel-case wrappers over ECGFilter: each method passes its arguments unchanged to the
 * inherited method of matching name. Filter settings and state therefore live in the ECGFilter
 * base class and are shared by every call on one instance, so the switches set which stages the
 * later filter calls use on that same object.
 */
package heartrate.tools;

import tools.ECGFilter;

/**
 * 心电滤波：tools.ECGFilter 的同一套滤波，按 BluetoothTools 调用的名字提供。
 * 数据按导联交错排列，原地滤波；frames 为点数，leads 为导联数。
 */
public class EcgFilterTools extends ECGFilter {

    public void initFilter() {
        Init();
    }

    public void setFilterBaseOn() {
        SetFilterBaseOn();
    }

    public void setFilterBaseOff() {
        SetFilterBaseOff();
    }

    public void setFilterMuscleOff() {
        SetFilterMuscleOff();
    }

    public void setFilter25HzOn() {
        SetFilter25HzOn();
    }

    public void setFilter35HzOn() {
        SetFilter35HzOn();
    }

    public void setFilter50HzOn() {
        SetFilter50HzOn();
    }

    public void setFilter50HzOff() {
        SetFilter50HzOff();
    }

    public void filterRealTime(short[] data, int frames, int leads) {
        FilterRealTime(data, frames, leads);
    }

    public void filterBase(short[] data, int frames, int leads) {
        FilterBase(data, frames, leads);
    }

    public void filter25Hz(short[] data, int frames, int leads) {
        Filter25Hz(data, frames, leads);
    }

    public void filter35Hz(short[] data, int frames, int leads) {
        Filter35Hz(data, frames, leads);
    }

    public void filter50Hz(short[] data, int frames, int leads) {
        Filter50Hz(data, frames, leads);
    }
}
