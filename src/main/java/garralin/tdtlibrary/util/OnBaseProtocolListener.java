package garralin.tdtlibrary.util;

/**
 * BaseProtocol 的请求过程监听：onProtocolBegin 在请求线程中执行请求，onProtocolEnd 在请求结束后调用
 */
public interface OnBaseProtocolListener {
	void onProtocolBegin();

	void onProtocolEnd();
}
