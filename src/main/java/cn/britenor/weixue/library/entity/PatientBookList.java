/*
 * Holds a patient book id, a title and content, all of them settable.
 */
package cn.britenor.weixue.library.entity;

public class PatientBookList {

    private int patientBookId;
    private String title;
    private String content;

    public int getPatientBookId() {
        return patientBookId;
    }

    public void setPatientBookId(int patientBookId) {
        this.patientBookId = patientBookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * content has a setter but no getter, so it cannot be read back through this class.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
