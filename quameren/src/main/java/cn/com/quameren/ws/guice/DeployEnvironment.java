package cn.com.quameren.ws.guice;

/**
 * <p>
 * Type: DeployEnvironment
 * </p>
 * <p>
 * Description: <br/>
 * 部署环境
 * </p>
 */
public class DeployEnvironment {
	private String evn;

	/**
	 * <p>
	 * Description: 设置部署系统的环境
	 * </p>
	 */
	public void setEvn(String evn) {
		this.evn = evn;
	}

	/**
	 * <p>
	 * Description: 获取部署系统的环境
	 * </p>
	 * 
	 * @return string环境名
	 */
	public String getEvn() {
		return evn;
	}

}
