/*
 * Holds one tracking record, filled through its setters; all three fields are strings and stay
 * null until set.
 */
package rtsf.root.com.rtmaster.wuliu;

/**
 * 物流跟踪的一条记录：context 状态描述，time 时间，ftime 格式化的时间
 */
public class WuLiuEntity {
	private String context;
	private String time;
	private String ftime;

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}
}
