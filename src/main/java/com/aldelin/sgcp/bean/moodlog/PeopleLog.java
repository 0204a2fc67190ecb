package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;

import java.util.Date;
import java.util.List;

/**
 * 民情日志：标题、发布日期、地点、归属人、内容与小结，附件分三组（日志附件、内容录音、小结录音），
 * 以及点评数与点评
 */
public class PeopleLog extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private String title;
	private Date publishDate;
	private String address;
	private String belonger;
	private String contents;
	private String summary;
	private Organization organization;
	private int commentNums;
	private List<CommentLog> comments;
	private List<PeopleLogAttachFiles> peopleLogFiles;
	private List<PeopleLogAttachFiles> peopleLogContentFiles;
	private List<PeopleLogAttachFiles> peopleLogSummaryFiles;

	public String getTitle() {
		return title;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBelonger() {
		return belonger;
	}

	public void setBelonger(String belonger) {
		this.belonger = belonger;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getSummary() {
		return summary;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public int getCommentNums() {
		return commentNums;
	}

	public List<CommentLog> getComments() {
		return comments;
	}

	public List<PeopleLogAttachFiles> getPeopleLogFiles() {
		return peopleLogFiles;
	}

	public List<PeopleLogAttachFiles> getPeopleLogContentFiles() {
		return peopleLogContentFiles;
	}

	public List<PeopleLogAttachFiles> getPeopleLogSummaryFiles() {
		return peopleLogSummaryFiles;
	}
}
