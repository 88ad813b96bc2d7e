package cn.dravito.domain.args;

/**
 * 下载升级包文件接口参数输入参数
 * 
 * 
 */
public class DownloadUpdateFileArgs {

	/**
	 * 文件名
	 */
	public String FileName;

	/**
	 * 文件偏移地址
	 */
	public long Offset;

	/**
	 * 需要下载的文件长度
	 */
	public int PackSize;

}
