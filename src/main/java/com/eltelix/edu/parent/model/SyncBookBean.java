/*
 * Serializable description of one synchronized textbook: phase, grade, term, subject code,
 * edition, revision and display name, each a String with a getter and setter. There is no equals
 * or hashCode, so two identical books are distinct in sets and as map keys.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 同步教材
 */
public class SyncBookBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phase;
    private String grade;
    private String term;
    private String subjectCode;
    private String bookVersion;
    /**
     * A String, so revisions compare lexically unless they are parsed; "10" sorts before "9".
     */
    private String revisionNum;
    private String syncBookName;

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getRevisionNum() {
        return revisionNum;
    }

    public void setRevisionNum(String revisionNum) {
        this.revisionNum = revisionNum;
    }

    public String getSyncBookName() {
        return syncBookName;
    }

    public void setSyncBookName(String syncBookName) {
        this.syncBookName = syncBookName;
    }
}

