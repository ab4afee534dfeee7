// Stand-in for the Bong wristband SDK (vendor SDK, not served by any registry): the user profile
// sent to a bong fit scale.
package cn.dalrerel.sdk.model;

public class FitUser {

    private int index;
    private int gender;
    private String name;
    private int height;
    private int birthday;
    private float weight;
    private int adc;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    @Override
    public String toString() {
        return "FitUser{index=" + index + ", gender=" + gender + ", name=" + name + ", height=" + height
                + ", birthday=" + birthday + ", weight=" + weight + ", adc=" + adc + "}";
    }
}
