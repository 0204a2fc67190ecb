/*
 * Holds one comment on a people log entry: when it was written, the commenter's name and user id,
 * the comment text, and the log it belongs to, all reached through plain getters and setters.
 */
package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.BaseDomain;

import java.util.Date;

public class CommentLog extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private Date commentTime;
	private String commentUser;
	private String comments;
	/**
	 * The target log is kept twice, as logId and as the peopleLog object. Each setter changes only
	 * its own field, so callers must keep the two consistent.
	 */
	private Long logId;
	private PeopleLog peopleLog;
	private Long userId;

	public Date getCommentTime() {
		return commentTime;
	}

	public String getCommentUser() {
		return commentUser;
	}

	public String getComments() {
		return comments;
	}

	public Long getLogId() {
		return logId;
	}

	public PeopleLog getPeopleLog() {
		return peopleLog;
	}

	public Long getUserId() {
		return userId;
	}

	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}

	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public void setPeopleLog(PeopleLog peopleLog) {
		this.peopleLog = peopleLog;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}
