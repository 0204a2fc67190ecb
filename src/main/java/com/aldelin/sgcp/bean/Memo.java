package com.aldelin.sgcp.bean;

/**
 * 备忘录：本地 SQLite 表 memotable 的一行（MemoDao）
 */
public class Memo {

	private int id;
	private String title;
	private String content;
	private String classification;
	private String date;
	private int hasAudio;
	private int hasImage;
	/** 录音文件路径，每个路径后跟 ";" */
	private String audioPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(int hasAudio) {
		this.hasAudio = hasAudio;
	}

	public int getHasImage() {
		return hasImage;
	}

	public void setHasImage(int hasImage) {
		this.hasImage = hasImage;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
}
