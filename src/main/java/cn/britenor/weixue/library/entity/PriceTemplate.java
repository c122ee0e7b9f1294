/*
 * Pairs a job title with a double price and a choose flag. Only the flag has a setter, and it
 * starts false.
 */
package cn.britenor.weixue.library.entity;

public class PriceTemplate {

    private String jobTitle;
    private double price;
    private boolean choose;

    public String getJobTitle() {
        return jobTitle;
    }

    public double getPrice() {
        return price;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
