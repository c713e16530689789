/*
 * Ordinals run 0 to 2 in declared order: NONE, ONE_AXIS, THREE_AXIS.
 */
package Model;

//磁力计USB模式轴数
public enum USBMAGAXI{
	NONE,
	ONE_AXIS,
	THREE_AXIS,
}
