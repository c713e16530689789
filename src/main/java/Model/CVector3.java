/*
 * Holds four float components and computes the length of the first three only.
 */
package Model;

public class CVector3 {
	public float mX;	
	public float mY;	
	public float mZ;
	public float mT;
	public CVector3() {
	}
	public CVector3(float x, float y, float z, float t) {
		mX = x;
		mY = y;
		mZ = z;
		mT = t;
	}
	public CVector3(CVector3 v) { 
		mX = v.mX;
		mY = v.mY;
		mZ = v.mZ;
		mT = v.mT;
	}
	//设置三维数据
	public void setVal(float x, float y, float z, float t) { 
		mX = x;
		mY = y;
		mZ = z;
		mT = t;
	}
	//获取三轴模
	public float getMag() {	
		// mT is left out, so (3, 4, 0, t) gives 5 for any t.
		return (float)Math.sqrt(mX * mX + mY * mY + mZ * mZ);	//三轴模
	}
	
}
