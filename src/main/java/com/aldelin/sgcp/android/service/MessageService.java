package com.aldelin.sgcp.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.http.HttpConfig;
import com.aldelin.sgcp.util.socket.Packet;
import com.aldelin.sgcp.util.socket.PacketDecoder;
import com.aldelin.sgcp.util.socket.PacketEncoder;
import com.aldelin.sgcp.util.socket.ssl.SslContextHolder;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.ssl.SslHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

	private ClientBootstrap bootstrap;
	private int reconnectCount = 0;
	private volatile ChannelFuture connectFuture;
	private volatile Channel channel;
	public String clientId = "-1";

	/**
	 * 网络链接断开，只是代表网络链接断开
	 */

	private volatile boolean networkLost = false;
	/**
	 * channelClosed 是否需要重连
	 */

	private volatile boolean shouldReconnect = true;

	private volatile boolean connected = true;

	@Override
	public void onCreate() {
		super.onCreate();
		connected = true;

		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors
						.newCachedThreadPool()));

		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {

				ChannelPipeline pipeline = Channels.pipeline();
				SSLEngine sslEngine = SslContextHolder.getSslContext()
						.createSSLEngine();
				sslEngine.setUseClientMode(true);
				pipeline.addLast("ssl", new SslHandler(sslEngine));
				pipeline.addLast("decoder", new PacketDecoder());
				pipeline.addLast("encoder", new PacketEncoder());
				pipeline.addLast("handler", new NettyClientHandler());
				return pipeline;
			}
		});
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent()
				.setAction("com.sgcp.heart"), PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				150000, pi);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sgcp.heart");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);

		SharedPreferences preferences = this.getSharedPreferences("userId",
				Context.MODE_PRIVATE);
		clientId = preferences.getString("userId", "-1");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		try {
			channel.disconnect();
			unregisterReceiver(connectivityReceiver);
			connected = false;
		} catch (Exception e) {
		}
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new Notification();
		startForeground(0, notification);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MessageService.this) {
					if (channel != null && channel.isOpen()) {
						return;
					}
					connectFuture = bootstrap.connect(new InetSocketAddress(
							HttpConfig.host, 8001));
					channel = connectFuture.awaitUninterruptibly().getChannel();
				}
				JSONObject jo = new JSONObject();
				try {
					jo.put("clientId", clientId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Packet packet = new Packet("connect", jo.toString());
				packet.setNamespace("product.message:connect");

				channel.write(packet);

				NullConsumer.consume(packet.toString());
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals("com.sgcp.heart")) {
				if (connected && channel != null) {
					ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
					buffer.writeBytes("ping".getBytes());
					channel.write(buffer);
					NullConsumer.consume("我发出了心跳");
				}

				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager
						.getAllNetworkInfo();
				for (int i = 0; i < networkInfos.length; i++) {
					NetworkInfo.State state = networkInfos[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {
						if (networkLost) {
							networkLost = false;
							new Thread(new Runnable() {
								@Override
								public void run() {
									connectFuture = bootstrap
											.connect(new InetSocketAddress(
													HttpConfig.host, 8001));
									channel = connectFuture.awaitUninterruptibly().getChannel();

									JSONObject jo = new JSONObject();
									try {
										jo.put("clientId", clientId);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Packet packet = new Packet("connect",
											jo.toString());
									packet.setNamespace("product.message:connect");

									channel.write(packet);
									NullConsumer.consume("BroadcastReceiver:"
											+ packet.toString());
								}
							}).start();

							shouldReconnect = true;
							return;
						}
						return;
					}
				}
			}

			connected = false;
			shouldReconnect = false;
			networkLost = true;
		}
	};

	class NettyClientHandler extends SimpleChannelUpstreamHandler {

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {

			if (e.getMessage() instanceof Packet) {

				if (((Packet) e.getMessage()).getContent().toString()
						.equals("elsewhere_login")) {
					connected = false;
					return;
				} else if (((Packet) e.getMessage()).getContent().toString()
						.equals("invalid_token")) {
					NullConsumer.consume("你的帐号在别处登录或者长时间未登入，请重新登录。");
					connected = false;
					return;
				}
				connected = true;
				shouldReconnect = true;
				reconnectCount = 0;

				Intent intent = new Intent();
				intent.setAction("com.sgcp.getMsg");
				Bundle bundle = new Bundle();
				if (((Packet) e.getMessage()) != null) {
					bundle.putParcelable("packet", (Packet) e.getMessage());
					intent.putExtra("bundle", bundle);
					sendBroadcast(intent);
				}
			}

		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception {
			super.channelClosed(ctx, e);

			connected = false;

			if (shouldReconnect) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						NullConsumer.consume("等待时间  == 3000");

						try {
							Thread.currentThread();
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						reconnectCount++;

						NullConsumer.consume("重连次数 == " + reconnectCount);

						if (reconnectCount > 1000) {
							shouldReconnect = false;
						}

						if (!shouldReconnect) {

							return;
						}

						ChannelFuture reconnectFuture = bootstrap
								.connect(new InetSocketAddress(HttpConfig.host,
										8001));
						channel = reconnectFuture.awaitUninterruptibly().getChannel();

						JSONObject jo = new JSONObject();
						try {
							jo.put("clientId", clientId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Packet packet = new Packet("connect", jo.toString());
						packet.setNamespace("product.message:connect");

						channel.write(packet);
						NullConsumer.consume("channelClosed:"
								+ packet.toString());
					}
				}).start();
			}
		}

		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			super.channelConnected(ctx, e);
			if (!networkLost) {

				connected = true;
				shouldReconnect = true;
				reconnectCount = 0;
				NullConsumer.consume("netty连接成功");
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {

			try {
				connected = false;
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				e.getCause().printStackTrace(printWriter);
				if (!networkLost) {
					NullConsumer
							.consume("netty抛出异常\n" + writer.getBuffer().toString());
				}
			} catch (Exception e1) {
			}
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
