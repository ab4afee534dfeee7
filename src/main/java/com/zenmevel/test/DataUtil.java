/*
 * Loads the bundled mmse XML from raw resources with a pull parser and inserts each parsed Mmse
 * into the database through MmseDBManager.
 */
package com.zenmevel.test;

import android.content.Context;

import com.zenmevel.R;

import java.io.InputStream;
import java.util.List;

public class DataUtil {

    /**
     * 初始化mmse
     * @param context context
     */
    public static void initMmse(Context context){
        InputStream inputStream = context.getResources().openRawResource(R.raw.mmse);
        List<Mmse> data = XmlParse.readXmlByPull(inputStream);
        for (Mmse mmse : data){
            MmseDBManager.addMmse(mmse);
        }
    }
}
