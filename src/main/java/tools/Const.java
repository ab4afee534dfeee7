/*
 * Holds one build-time switch; being static final, it fixes guarded behaviour at compile time.
 */
package tools;

public final class Const {

    // 是否从文件读取数据
    public static final boolean bfromfile = false;

}
