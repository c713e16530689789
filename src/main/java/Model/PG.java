package Model;

//PG增益选择
public enum PG {
	NONE,//未设置
	DYNAMIC,//动态范围
	LOW_NOISE,//低噪声
}
