/*
 * Cancels a periodic component with a 10-sample period, removes slow baseline drift and smooths
 * short-term noise in multichannel samples stored interleaved: sample n of channel c sits at
 * input[n*headNum + c], with at most 18 channels. The batch methods each filter a whole record in
 * place, padding both ends with reversed samples so each output lines up with its input sample.
 * FilterRealTime instead streams samples through six ring buffers, one per stage, chained raw →
 * notch → baseline → smoothing → output. The Set methods choose which streaming stages run and
 * restart the warm-up count. Init must run before ResetFilter or FilterRealTime, because it
 * allocates the buffers.
 */
package tools;

//ECG滤波类

public class ECGFilter {

    /**
     * Every ring index is taken modulo this length, so the longest look-back in FilterRealTime,
     * 258 samples, must stay below it.
     */
    private final int ECGTMP_LEN = 400;            //环形缓冲长度，最多18头
    /**
     * X holds raw input, Y the notch output, Z the baseline running average, U the
     * baseline-corrected signal, V the smoothing running sum and W the final output; all are
     * indexed by the same ring position.
     */
    private short m_SourceX[][],m_SourceY[][],m_SourceZ[][],m_SourceU[][],m_SourceV[][],m_SourceW[][];            //各级滤波的环形缓冲，[ECGTMP_LEN][18]
    /**
     * FilterRealTime writes the incoming sample here, then advances it by one with wrap-around.
     */
    private int n_ReadCur;                    //下一个写入位置
    /**
     * While n_Study is below n_NeedStudy, FilterRealTime outputs zeros instead of filtered values.
     */
    public  int n_NeedStudy,n_Study;                    //输出前需要预热的点数，已预热的点数
    /**
     * Oscillator state per channel for the streaming notch: [0] is the newest value, [1] the
     * previous one and [2] the one before that.
     */
    private long m_SourceD[][];            //50Hz滤波用

    //滤波的程度
    private int k_Base;
    /**
     * Each k_ field holds either 0 (off) or one of the M_ codes; FilterRealTime compares them with
     * == to pick its branches.
     */
    private int k_Filter50;
    private int k_Muscle;
    private final int        M_50HZOFF=0;
    private final int M_MUSCLEOFF=0;
    private final int M_BASEOFF=0;
    private final int M_50HZ=9;
    private final int M_25HZ=10;
    private final int M_35HZ=12;
    private final int M_BASE=8;

    double pi=3.1415926535897932384626433832795;//计算数据using
    /**
     * 2·cos(0.2π) in Q15 fixed point once the product is shifted right by 15, so d0 = 2cos(θ)·d1 −
     * d2 makes a sinusoid with a 10-sample period.
     */
    double FLT50_SCL = Math.cos(100.0*pi/500.0)*65536.0;

    public ECGFilter(){
    }
    
    /**
     * The assignments run in order, so the longest enabled stage wins: with the baseline and
     * muscle stages both on, the count is 420, not 50.
     */
    public void SetFilterNeedStudy(){//重置,当滤波程度改变时
        n_Study=0;
        if(k_Muscle!=0)
            n_NeedStudy=50;
        if(k_Filter50!=0)
            n_NeedStudy=120;
        if(k_Base!=M_BASEOFF)
            n_NeedStudy=420;
    }
    public void SetFilterBaseOn(){
        k_Base=M_BASE;
        SetFilterNeedStudy();
    }
    public void SetFilterBaseOff(){
        k_Base=M_BASEOFF;
        SetFilterNeedStudy();
    }
    public void SetFilter35HzOn(){
        k_Muscle=M_35HZ;
        SetFilterNeedStudy();
    }
    public void SetFilter25HzOn(){
        k_Muscle=M_25HZ;
        SetFilterNeedStudy();
    }
    public void SetFilterMuscleOff(){
        k_Muscle=M_MUSCLEOFF;
        SetFilterNeedStudy();
    }
    public void SetFilter50HzOn(){
        k_Filter50=M_50HZ;
        SetFilterNeedStudy();
    }
    public void SetFilter50HzOff(){
        k_Filter50=M_50HZOFF;
        SetFilterNeedStudy();
    }

    /**
     * Wraps only once, so it is valid only when n + b is below twice the buffer length.
     */
    private int RolAdd(int n,int b,int ECGTMP_LEN){
        int t=(n+b);
        if(t>=ECGTMP_LEN)
            t=n+b-ECGTMP_LEN;//超出末尾则回到开头
        return t;
    }
    /**
     * Uses the field length. It stays in range only when b is at most n plus that length, which
     * holds for every offset used here (at most 258).
     */
    private int MySub(int n,int b){//要处理负数
        int t=n-b;
        if(t<0)
            t=n-b+ECGTMP_LEN;//小于0则回到末尾
        return t;
    }
    /**
     * Clears the filter settings before allocating, so every stage starts off and the buffers
     * start at zero.
     */
    public void Init(){
        n_ReadCur=0;
        n_Study=0;
        SetFilterBaseOff();
        SetFilter50HzOff();
        SetFilterMuscleOff();

        //一些变量初始化
        m_SourceX=new short[ECGTMP_LEN][18];
        m_SourceY=new short[ECGTMP_LEN][18];
        m_SourceZ=new short[ECGTMP_LEN][18];
        m_SourceU=new short[ECGTMP_LEN][18];
        m_SourceV=new short[ECGTMP_LEN][18];
        m_SourceW=new short[ECGTMP_LEN][18];

        m_SourceD=new long[3][18];

        int temp1;
        short n;
        for(temp1=0;temp1<18;temp1++){
            m_SourceD[0][temp1]=m_SourceD[1][temp1]=m_SourceD[2][temp1]=0;
            // Nonzero seed values set the oscillator's starting amplitude and phase; all-zero
            // state would stay at zero until the input feedback moves it.
            m_SourceD[0][temp1]=1;m_SourceD[1][temp1]=40;m_SourceD[2][temp1]=60;
            for(n=0;n<ECGTMP_LEN;n++)
                m_SourceX[n][temp1]=m_SourceY[n][temp1]=m_SourceZ[n][temp1]=m_SourceU[n][temp1]=m_SourceV[n][temp1]=m_SourceW[n][temp1]=0;
        }
    }
    /**
     * Clears the state and the warm-up count but keeps the filter settings. The arrays must
     * already exist from Init.
     */
    public void ResetFilter(){
        n_ReadCur=0;
        n_Study=0;
        int temp1;
        short n;
        for(temp1=0;temp1<18;temp1++){
            m_SourceD[0][temp1]=m_SourceD[1][temp1]=m_SourceD[2][temp1]=0;
            m_SourceD[0][temp1]=1;m_SourceD[1][temp1]=40;m_SourceD[2][temp1]=60;
            for(n=0;n<ECGTMP_LEN;n++)
                m_SourceX[n][temp1]=m_SourceY[n][temp1]=m_SourceZ[n][temp1]=m_SourceU[n][temp1]=m_SourceV[n][temp1]=m_SourceW[n][temp1]=0;
        }
    }
    
    /**
     * Sparse FIR: 22 tap pairs placed 8 samples apart plus a centre weight, in integer units
     * scaled by 100000. The record needs more than 360 samples per channel, because the front
     * padding reads input index 360.
     */
    public void FilterBase(short input[],int leng,int headNum){
        long tb[]=new long[25] ;
        short tempbuf[]=new short[leng+540];        
        short tempbuf1[]=new short[leng+540];
        
        int n,temp,temp1;
        // Negated sinc taps, so the centre weight minus a low-pass passes everything except the
        // slow part of the signal.
        for(n=1;n<23;n++){
            //sinx.x
            tb[22-n]=(long)(100000.0*(-Math.sin(n*2*pi*0.7/50.0)/(n*pi)));
        }
        tb[22]=97200;//固定的中心系数
        int baseLen=360;
        int incr=8;
        short sBuff;
        for(temp1=0;temp1<headNum;temp1++){
            sBuff=0;
        
            // Front padding holds samples 360 down to 1, and the tail holds 180 reversed samples,
            // filling exactly leng+540 slots.
            for(n=0;n<baseLen;n++)        //前边镜像补充
                tempbuf1[n]=(short)(input[(baseLen-n)*headNum+temp1]-sBuff);
            for(n=0;n<leng;n++)            //原始数据
                tempbuf1[n+baseLen]=(short)(input[n*headNum+temp1]-sBuff);
            for(n=leng,temp=0;n<leng+baseLen/2;n++,temp++)            //后边倒序补充
                tempbuf1[n+baseLen]=(short)(input[(leng-1-temp)*headNum+temp1]-sBuff);//要补后头防止波峰
            // For position p, the pairs are p−8t and p−359+8t and the centre is p−176, which keeps
            // every read inside the padded buffer.
            for(n=baseLen;n<leng+baseLen+baseLen/2;n++){
                long sum=0;
                for(temp=0;temp<22;temp++)
                    sum=sum+tb[temp]*((long)tempbuf1[n-temp*incr]+tempbuf1[n+temp*incr-baseLen+1]);            //Sin.x
                sum+=tb[22]*tempbuf1[n-baseLen/2+4];            //中心点
                tempbuf[n]=(short)(sum/100000);
            }
            // Offset 536 puts the centre tap on p−176 = n+360, which is original sample n, so the
            // output is not delayed.
            for(n=0;n<leng;n++)
                input[n*headNum+temp1]=tempbuf[n+baseLen+baseLen/2-4];
        }
    }
    /**
     * Batch version of the streaming notch, with fresh per-call state. It needs more than 150
     * samples per channel, because the front padding reads index 150.
     */
    public void Filter50Hz(short input[],int leng,int headNum){
        long mD[][]=new long[3][18];        //滤波器的功能变量
        short tempbuf[]=new short[leng+200];        //处理时留的扩展空间
        short tempbuf1[]=new short[leng+200];        //处理时留的扩展空间
        int temp1,temp;
        int n;
        //init
        for(temp=0;temp<18;temp++){
            mD[0][temp]=mD[1][temp]=mD[2][temp]=0;
            mD[0][temp]=1;mD[1][temp]=40;mD[2][temp]=60;
        }
        for(temp1=0;temp1<headNum;temp1++){        //分头计算各自头上的信息
            // Runs the oscillator through 150 padded samples so it has settled before the real
            // data starts at index 150.
            for(n=0;n<50*3;n++)        //前边镜像补充
                tempbuf1[n]=input[(50*3-n)*headNum+temp1];
            for(n=0;n<leng;n++)            //原始数据
                tempbuf1[n+50*3]=input[n*headNum+temp1];
            for(n=leng,temp=0;n<leng+50;n++,temp++)            //后边倒序补充
                tempbuf1[n+50*3]=input[(leng-1-temp)*headNum+temp1];//要补后头防止波峰
            for(n=4;n<leng+50*3+50;n++){
                long temp7 = mD[1][temp1];
                temp7=((long)(temp7*FLT50_SCL))>>15;
                
                mD[0][temp1]=temp7-mD[2][temp1];
                // The difference between the current and previous residuals pulls the oscillator
                // toward the interference; the >>8 keeps each correction small.
                long temp8 = tempbuf1[n]-mD[0][temp1]-(tempbuf1[n-1]-mD[1][temp1]);
                mD[0][temp1]+=(temp8 >>8);
                tempbuf[n-4]=(short)(tempbuf1[n]-mD[0][temp1]);
                mD[2][temp1]=mD[1][temp1];mD[1][temp1]=mD[0][temp1];
            }
            // tempbuf[n+146] was written when the loop index was n+150, the slot of original
            // sample n, so input and output stay aligned.
            for(n=0;n<leng;n++)
                input[n*headNum+temp1]=tempbuf[n+50*3-4];
            }
        }
    /**
     * Four-sample moving average kept as a running sum: add the newest sample and drop the one
     * four back. It needs more than 20 samples per channel.
     */
    public void Filter35Hz(short input[],int leng,int headNum){
        int mx[][]=new int[2][18];        //滤波器的功能变量
        short tempbuf[]=new short[leng+40];        //处理时留的扩展空间
        short tempbuf1[]=new short[leng+40];        //处理时留的扩展空间
        int temp,n1,temp7;
        int n,temp1;
        //init
        for(temp=0;temp<18;temp++){
            mx[0][temp]=mx[1][temp]=0;
        }
        for(temp1=0;temp1<headNum;temp1++){
            for(n1=0;n1<10*2;n1++)        //前边镜像补充
                tempbuf1[n1]=input[(10*2-n1)*headNum+temp1];
            for(n1=0;n1<leng;n1++)            //原始数据
                tempbuf1[n1+10*2]=input[n1*headNum+temp1];
            for(n1=leng,temp=0;n1<leng+10*2;n1++,temp++)            //
                tempbuf1[n1+10*2]=input[(leng-1-temp)*headNum+temp1];//要补后头防止波峰
            // Initial window is samples 1 to 4, so at index 5 the sum covers samples 2 to 5.
            for(n1=1;n1<5;n1++)            //the first window
                mx[0][temp1]+=tempbuf1[n1];
            for(n1=5;n1<leng+10*4;n1++){
                temp7=tempbuf1[n1]-tempbuf1[n1-4];
                mx[1][temp1]=mx[0][temp1]+temp7;
                mx[0][temp1]=mx[1][temp1];
                tempbuf[n1-5]=(short)(mx[1][temp1]>>2);
            }
            // tempbuf[n+16] comes from loop index n+21, which averages padded slots n+18 to n+21,
            // that is original samples n−2 to n+1.
            for(n=0;n<leng;n++)
                input[n*headNum+temp1]=tempbuf[n+10*2-4];
        }
    }
    /**
     * Same scheme as Filter35Hz over 8 samples, with the sum divided by shifting right by 3.
     */
    public void Filter25Hz(short input[],int leng,int headNum){
        int mx[][]=new int[2][18];        //滤波器的功能变量
        short tempbuf[]=new short[leng+40];        //处理时留的扩展空间
       short tempbuf1[]=new short[leng+40];        //处理时留的扩展空间
        int temp,n1;
        int n,temp1;
        //init
        for(temp=0;temp<18;temp++){
            mx[0][temp]=mx[1][temp]=0;
        }
        for(temp1=0;temp1<headNum;temp1++){
            for(n1=0;n1<10*2;n1++)        //前边镜像补充
                tempbuf1[n1]=input[(10*2-n1)*headNum+temp1];
            for(n1=0;n1<leng;n1++)            //原始数据
                tempbuf1[n1+10*2]=input[n1*headNum+temp1];
            for(n1=leng,temp=0;n1<leng+10*2;n1++,temp++)            //
                tempbuf1[n1+10*2]=input[(leng-1-temp)*headNum+temp1];//要补后头防止波峰
            for(n1=1;n1<9;n1++)            //the first window
                mx[0][temp1]+=tempbuf1[n1];
            for(n1=9;n1<leng+10*4;n1++){
                int tb=3;
                int temp7=tempbuf1[n1]-tempbuf1[n1-8];
                mx[1][temp1]=mx[0][temp1]+temp7;
                mx[0][temp1]=mx[1][temp1];
                tempbuf[n1-9]=(short)(mx[1][temp1]>>tb);
            }
            // tempbuf[n+14] comes from loop index n+23, which covers padded slots n+16 to n+23,
            // that is original samples n−4 to n+3.
            for(n=0;n<leng;n++)
                input[n*headNum+temp1]=tempbuf[n+14];
        }
    }
    /**
     * Filters inLeng interleaved samples in place, one at a time. Buffer state carries over
     * between calls, so consecutive blocks of one stream join without a seam.
     */
    public void FilterRealTime(short input[],int inLeng,int headNum){
        int temp1,temp2,temp3,temp4;
        int t_m_CurSer;        //当前的处理座标
        int temp;
        for(int inCur=0;inCur<inLeng;inCur++){
            for(temp=0;temp<headNum;temp++){
                //首先，要插入读进来的数据
                m_SourceX[n_ReadCur][temp]=input[inCur*headNum+temp];
            }
            t_m_CurSer=n_ReadCur;//当前处理位置
            // All stages below use the old cursor value as "now", so their negative offsets reach
            // back into earlier calls.
            n_ReadCur=RolAdd(n_ReadCur,1,ECGTMP_LEN);
            temp1=t_m_CurSer;
            temp2=MySub(t_m_CurSer,1);
            // Same oscillator update as Filter50Hz, using the current raw sample and the one
            // before it.
            if(k_Filter50==M_50HZ){
                for(temp=0;temp<headNum;temp++){
                    long temp7;
                    temp7 = m_SourceD[1][temp];
                    temp7=((long)(temp7*FLT50_SCL))>>15;
                    m_SourceD[0][temp]=temp7-m_SourceD[2][temp];
                    long temp8 = m_SourceX[temp1][temp]-m_SourceD[0][temp]-(m_SourceX[temp2][temp]-m_SourceD[1][temp]);
                    m_SourceD[0][temp]+=(temp8>>8);
                    m_SourceY[temp1][temp]=(short)((m_SourceX[temp1][temp]-m_SourceD[0][temp]));
                    m_SourceD[2][temp]=m_SourceD[1][temp];m_SourceD[1][temp]=m_SourceD[0][temp];
                }
            }
            else
                for(temp=0;temp<headNum;temp++)
                    m_SourceY[t_m_CurSer][temp]=m_SourceX[t_m_CurSer][temp];//不滤波直接赋值
            if(k_Base==M_BASE)
            {
                // Offsets of 258, 6, 158 and 2 samples behind the current position.
                temp1=MySub(t_m_CurSer,256+2);            //BaseNext
                temp2=MySub(t_m_CurSer,3*2);            //Base
                temp3=MySub(t_m_CurSer,79*2);            //DelayMid
                temp4=MySub(t_m_CurSer,1*2);
                int sft=6;
                for(temp=0;temp<headNum;temp++){
                    // Z[k] = Z[k−4] + (Y[k] − Y[k−256])/64, which telescopes to the mean of the 64
                    // samples Y[k], Y[k−4] … Y[k−252]. The corrected output is Y delayed by 158
                    // minus this mean.
                    m_SourceZ[temp4][temp] = (short)((m_SourceY[temp4][temp]>>sft)-(m_SourceY[temp1][temp]>>sft)+m_SourceZ[temp2][temp]);
                    short y=(short)(m_SourceY[temp3][temp]-m_SourceZ[temp4][temp]);
                    m_SourceU[t_m_CurSer][temp]=y;
                }
            }else            //基线不滤波就直接赋值
                for(temp=0;temp<headNum;temp++){
                    m_SourceU[t_m_CurSer][temp]=m_SourceY[t_m_CurSer][temp];
                }
        
            // Running sum of the last 8 U values, divided by 8. The 35 Hz branch sums the last 6
            // and divides by 6.
            if(k_Muscle==M_25HZ){
                temp4=MySub(t_m_CurSer,10-2);
                temp3=MySub(t_m_CurSer,2-1);
                for(temp=0;temp<headNum;temp++){
                    m_SourceV[t_m_CurSer][temp]=(short)(m_SourceU[t_m_CurSer][temp]-m_SourceU[temp4][temp]+m_SourceV[temp3][temp]);
                    m_SourceW[t_m_CurSer][temp]=(short)(m_SourceV[t_m_CurSer][temp]>>3);
                }
            }
            else if(k_Muscle==M_35HZ){
                temp4=MySub(t_m_CurSer,7-1);
                temp3=MySub(t_m_CurSer,1);
                for(temp=0;temp<headNum;temp++){
                    m_SourceV[t_m_CurSer][temp]=(short)(m_SourceU[t_m_CurSer][temp]-m_SourceU[temp4][temp]+m_SourceV[temp3][temp]);
                    m_SourceW[t_m_CurSer][temp]=(short) (m_SourceV[t_m_CurSer][temp]/6);
                }
            }
            else
            {
                for(temp=0;temp<headNum;temp++)
                {
                    m_SourceV[t_m_CurSer][temp]=m_SourceU[t_m_CurSer][temp];
                    m_SourceW[t_m_CurSer][temp] = (short)m_SourceV[t_m_CurSer][temp];
                }
            }
            // Holding output at zero hides the transients while running sums fill. For example,
            // with the baseline stage on, 420 samples covers its 258-sample look-back.
            if(n_Study<n_NeedStudy)        //预热期间输出0
            {
                n_Study++;
                for(temp=0;temp<headNum;temp++){
                    input[inCur*headNum+temp]=0;
                }
            }
            else{
                for(temp=0;temp<headNum;temp++){
                    input[inCur*headNum+temp]=m_SourceW[t_m_CurSer][temp];
                }
            }
        }
    }
}
