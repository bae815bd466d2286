/*
 * Shows how to use JsonBean by subclassing it with a bean that has two properties, name and
 * gender. main serializes single instances, an array and a list to JSON, then parses JSON strings
 * back into a Sample, a Sample array and two kinds of list, printing each result. json-lib reads
 * and fills the object through the getter and setter pairs.
 */
package abu.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Class JsonBean类使用(示例)
 * 
 * @see abu.json.JsonBean
 */
public class Sample extends JsonBean {

    private String name;
    
    private int gender;
    
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    
    public void setGender(int gender) {
        this.gender = gender;
    }
    public int getGender() {
        return gender;
    }
    
    public static void main(String[] args) {
        System.out.println("----Bean to JSON String - 方法1:使用对象本身----");
        
        Sample sample = new Sample();
        sample.setName("alice");
        sample.setGender(1);
        // The instance method serializes the object it is called on.
        System.out.println(sample.toJson());

        System.out.println("----Bean to JSON String - 方法2:使用类静态方法----");
        
        Sample sample2 = new Sample();
        sample2.setName("bianca");
        sample2.setGender(0);
        // The inherited static toJson produces the same kind of output for any object passed to
        // it.
        System.out.println(toJson(sample2));
        
        System.out.println("----Array to JSON Array String----");
        
        Sample[] sampleList = new Sample[2];
        sampleList[0] = sample;
        sampleList[1] = sample2;
        // The array and the list below both produce a JSON array holding two objects.
        System.out.println(toJsonArray(sampleList));
        
        System.out.println("----List to JSON Array String----");
        ArrayList<Sample> sampleList2 = new ArrayList<Sample>();

        sampleList2.add(sample);
        sampleList2.add(sample2);
        System.out.println(toJsonArray(sampleList2));

        System.out.println("----JSON String to Bean - 方法1:使用类静态方法----");
        String s = "{\"gender\":1,\"name\":\"alice\"}";
        // The static toBean returns Object, so a cast back to Sample is needed.
        Sample bean = (Sample) toBean(s, Sample.class);

        System.out.println("name=" + bean.getName() + ", gender=" + bean.getGender());

        System.out.println("----JSON String to Bean - 方法2:使用已存在的对象----");
        String s2 = "{\"gender\":0,\"name\":\"bianca\"}";
        // The result is a new Sample built from s2; bean itself still holds alice.
        Sample bean2 = (Sample) bean.toBean(s2);

        System.out.println("name=" + bean2.getName() + ", gender=" + bean2.getGender());

        String s3 = "[{\"gender\":1,\"name\":\"alice\"},{\"gender\":0,\"name\":\"bianca\"}]";

        System.out.println("----JSON Array String to Array----");
        
        // The cast works because toBeanArray builds the array with Sample.class as its component
        // type.
        Sample[] beanArr = (Sample[]) toBeanArray(s3, Sample.class);
        for (Sample sam: beanArr) {
            System.out.println("name=" + sam.getName() + ", gender=" + sam.getGender());
        }

        System.out.println("----JSON Array String to List - 方法1:指定类(Collection)----");
        // Both list casts are unchecked; this loop reads each element as Object and casts it.
        List<Sample> beanList = (List<Sample>) toBeanCollection(s3, Sample.class);
        for (Object o : beanList) {
            Sample sam = (Sample) o;
            System.out.println("name=" + sam.getName() + ", gender=" + sam.getGender());
        }

        System.out.println("----JSON Array String to List - 方法2:指定对象(List)----");
        // A throwaway Sample is passed as the root object for the elements.
        List<Sample> beanList2 = (List<Sample>) toBeanList(s3, new Sample());
        for (Sample sam: beanList2) {
            System.out.println("name=" + sam.getName()+ ", gender=" + sam.getGender());
        }
    }

}
