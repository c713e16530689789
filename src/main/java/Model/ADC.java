package Model;

//ADC数字滤波器
public enum ADC {
	NONE,//不用滤波器
	FAST,//有限脉冲滤波
	NORMAL,//无限脉冲滤波
}
