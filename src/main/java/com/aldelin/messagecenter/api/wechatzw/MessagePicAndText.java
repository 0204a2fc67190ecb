package com.aldelin.messagecenter.api.wechatzw;

import java.util.List;

/**
 * A picture-and-text ("news") message of the WeChat government platform, sent as its JSON.
 */
public class MessagePicAndText {

	private String touser;
	private String msgtype;
	private News news;

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public static class News {
		private List<Articles> articles;

		public void setArticles(List<Articles> articles) {
			this.articles = articles;
		}
	}

	public static class Articles {
		private String title;
		private String description;
		private String url;
		private String picurl;
		private String btntxt;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public void setBtntxt(String btntxt) {
			this.btntxt = btntxt;
		}
	}
}
