package cn.dravito.domain;

/**
 * 客户端升级包属性
 * 
 */
public class ApkFileInfo {

	/**
	 * 文件长度
	 */
	public Long FileSize;

	/**
	 * 文件名
	 */
	public String FileName;

	/**
	 * 版本
	 */
	public String Version;

}
