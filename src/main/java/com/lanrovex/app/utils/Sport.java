/*
 * Static formulas that turn step counts, height, weight and calories into distance, calorie,
 * step-count and category values, using fixed banded coefficients.
 */
package com.lanrovex.app.utils;

public class Sport{

	/**
	 * The stride comes from height (0.85 or 0.80 by SEXP), and the step band sets VSL. For
	 * example, HT 170 with SEXP true gives BSL 144.5; step 85 gives VSL 72.25, and 85*72.25 is
	 * 6141.25, returned as 6141.
	 */
	public static int Distance(int step , boolean SEXP , int HT){
	float VSL =0 ;
	float BSL;//跨度
	if (SEXP){
	BSL=(float)(0.85*HT);
	}else{
	BSL=(float)(0.80*HT);	
	}
	if (step<80){
	VSL=(float)(0.40*BSL);
	}
	if (step>=80&&step<90){
	VSL=(float)(0.50*BSL);
	}
	if (step>=90&&step<120){
	VSL=(float)(0.007*(step-90)*(step-90)+0.50*BSL);
	}
	if (step>=120&&step<162){
	VSL=(float)(0.020*(step-120)*(step-120)+0.55*BSL);
	}
	if (step>=162&&step<198){
	VSL=(float)(-0.020*(step-180)*(step-180)+0.55*BSL);
	}
	if (step>=198){
	VSL=(float)(0.95*BSL);
	}
	return ((int)((float) step*VSL));
	}
	
	public static int kCalToStep(float kCal,int weight){
	// For example, kCal 30 and weight 60 give 30/0.03, which is 1000 steps.
	int step=(int) (kCal/(weight/2000.0f));	
			return step;
		}

	public static int KcalMethod1(int Weight ,int step){//第一次优化消耗算法
		return (int) (Weight/200.0f*step);
	}
	/**
	 * Half the step count picks K; at stepC 80 both of the last bands match and the later one
	 * wins, giving 1.30. For example, weight 60 and step 120 give stepC 60, K 1.0, and 60/200*120,
	 * which is 36.
	 */
	public static int KcalMethod2(int Weight ,int step){//后台第一次优化消耗算法
		float K=0.00f;
		int stepC=step/2;
		if (stepC<=40){
			K=0.80f;
		}
		if (stepC>=41&&stepC<=50){
			K=0.90f;
		}
		if (stepC>=51&&stepC<=60){
			K=1.00f;
		}
		if (stepC>=61&&stepC<=70){
			K=1.10f;
		}
		if (stepC>=71&&stepC<=80){
			K=1.20f;
		}
		if (stepC>=80){
			K=1.30f;
		}
	
		return (int) (Weight/200.0f*K*step);
	}
	public static int KcalMethod3(int Weight ,int step, int HT){//后台第二次优化消耗算法，(步数*体重）*步数系数*身高系数/2000
		float K=0.00f;
		float H=0.00f;
		int stepC=step/2;
		// Height 175 falls in two bands and 195 also falls in two; the later assignment wins,
		// giving 1.10 and 1.20.
		if (HT<155){
			H=0.90f;
		}
		if (HT>=155&&HT<=175){
			H=1.00f;
		}
		if (HT>=175&&HT<=195){
			H=1.10f;
		}
		if (HT>=195){
			H=1.20f;
		}
		
		if (stepC<=40){
			K=0.80f;
		}
		if (stepC>=41&&stepC<=50){
			K=0.90f;
		}
		if (stepC>=51&&stepC<=60){
			K=1.00f;
		}
		if (stepC>=61&&stepC<=70){
			K=1.10f;
		}
		if (stepC>=71&&stepC<=80){
			K=1.20f;
		}
		if (stepC>=80){
			K=1.30f;
		}
	
		return ((int)(Weight/2000.0f*K*H*step));
	}
	/**
	 * 由上传的步数，间隔时间将运动转化为
	 * 步数 （stepCount），间隔时间（interval）
	 * 返回1，2，3，分别为慢走，快走，跑步
	 */
	public static int StepType(int stepCount,float interval){	
		// For example, interval 1.5 gives 1 below 90 steps, 2 for 90 to 179, and 3 from 180; 0 is
		// returned only when every comparison fails, as with a NaN interval.
		if(stepCount<60*interval){
			return 1;	
		}else if (stepCount>=60*interval&&stepCount<120*interval){
			return 2;
		}else if (stepCount>=120*interval){
			return 3;
		}else 
			return 0;
	}
	/**
	 * Negative ranks fall through to 0.
	 */
	public static int sleepType(int sleepRank){
		if(sleepRank==0)			
			return 1;
		else if (sleepRank>=1&&sleepRank<=4)
			return 2;
		else if (sleepRank>=5&&sleepRank<=12)
			return 3;
		else if (sleepRank>12)
			return 5;
		else 
			return 0;
			
	}
	/**
	 * A null RunKcal throws on unboxing; a zero or negative value returns 0. For example, 36 with
	 * weight 60 and HT 170 gives 36/1.2/1.0/0.3, which is 100.
	 */
	public static int RunKcal2WalkSteps(Float RunKcal,int Weight,int HT){//步数公式（步数 = 热量/体重/身高）
		int step = 0;
		if(RunKcal<=0)
			return 0;
		float K=1.20f;//跑
		float H=1.00f;
		if (HT<155){
			H=0.90f;
		}
		if (HT>=155&&HT<=175){
			H=1.00f;
		}
		if (HT>=175&&HT<=195){
			H=1.10f;
		}
		if (HT>=195){
			H=1.20f;
		}
		
		step = (int)(RunKcal / K / H / (Weight/200.f));
		return  step;
	}

}
