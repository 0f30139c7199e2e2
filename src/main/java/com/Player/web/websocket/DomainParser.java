/*
 * Resolves a domain to whichever IPv4 address first accepts a TCP connection. Each address gets
 * its own thread that tries a socket connect with an 8-second timeout, and the first success for
 * the current domain:port key writes the static parserIp. The calling thread polls that field
 * every 100 ms and returns it. The one-argument parser checks against parserPort; the two-argument
 * form uses the port it is given.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class DomainParser {
	String domain="";
	/**
	 * parserIp is static and shared by all instances. Once a lookup sets it, later parser calls
	 * for the same domain and port return that value at once; a lookup of another domain or port
	 * starts anew.
	 */
	public static int parserPort=8888;
	public static String parserIp = "";
	/** the domain and port that parserIp was found for */
	private static String parserDomain = "";
	
	public DomainParser(){
		
	}

	public String parser(String domain){
		this.domain=domain+":"+parserPort;
		// A new key clears the old result; for the same key, an IP already found makes the wait
		// loop below exit at once, though connect threads are still started.
		if(!this.domain.equals(parserDomain)){
			parserIp="";
			parserDomain=this.domain;
		}
		try {
			InetAddress[] adds=getAllByName(domain);
			
			for(int i=0;i<adds.length;i++){
				if(adds[i] instanceof Inet4Address){
					// IPv6 addresses are logged and skipped, so a domain with only IPv6 records
					// yields "".
					new Thread(new CheckHostRunnble(adds[i].getHostAddress(),parserPort)).start();
				}else{
						LogOut.d("DomainParser","存在ipv6地址："+adds[i]+" 丢弃");
				}	
			}
			int time=0;
			// Checks run while time is 0 through 100, giving up to 101 sleeps of 100 ms (about
			// 10.1 s), longer than the 8 s connect timeout; the result is "" if nothing connects,
			// the lookup fails or the thread is interrupted.
			while(TextUtils.isEmpty(parserIp)&&time<=100){
					time++;
					Thread.sleep(100);
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return parserIp;
	}
	/**
	 * 与parser(String domain)相同，但使用指定的端口检测IP
	 * @param domain
	 * @param port
	 */
	public String parser(String domain,int port){
		// Uses the given port for the key and the checks, leaving parserPort unchanged.
		this.domain=domain+":"+port;
		if(!this.domain.equals(parserDomain)){
			parserIp="";
			parserDomain=this.domain;
		}
		try {
			InetAddress[] adds=getAllByName(domain);
			
			for(int i=0;i<adds.length;i++){
				if(adds[i] instanceof Inet4Address){
					new Thread(new CheckHostRunnble(adds[i].getHostAddress(),port)).start();
				}else{
						LogOut.d("DomainParser","存在ipv6地址："+adds[i]+" 丢弃");
				}	
			}
			int time=0;
			while(TextUtils.isEmpty(parserIp)&&time<=100){
					time++;
					Thread.sleep(100);
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return parserIp;
	}
	
	

	public static InetAddress[] getAllByName(String host) throws UnknownHostException{
		return InetAddress.getAllByName(host);
	}
	class CheckHostRunnble implements Runnable{
		
		String ip;
		int port;
		public CheckHostRunnble(String ip,int port){
			this.ip=ip;
			this.port=port;
		}

		@Override
		public void run() {
			Socket socket=new Socket();
			try {
				long time=System.currentTimeMillis();
				socket.connect(new InetSocketAddress(ip,port),8000);
				
				LogOut.d("DomainParser","连接"+ip+"耗时:"+(System.currentTimeMillis()-time)+"毫秒");
				
				// Only the first success writes the result, and domain is read from the enclosing
				// instance at that moment, so a late success from a lookup of another key is
				// dropped.
				if(TextUtils.isEmpty(parserIp)&&domain.equals(parserDomain)){
					LogOut.d("DomainParser","域名解析到连接速度最快的IP:"+ip);
					parserIp=ip;
				}
			} catch (IOException e) {
				LogOut.w("DomainParser","连接"+ip+"超时！ "+e.toString());
				e.printStackTrace();
			}finally{
				try {
					// The socket is closed whether or not it connected; it serves only to time and
					// test reachability.
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
}
