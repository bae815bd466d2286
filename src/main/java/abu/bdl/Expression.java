/*
 * Parses a condition-like source string into groups of KeyValuePair objects and then offers
 * lookups over them. parse splits the source into groups, and splits each group on "&&" into
 * pairs. Unless a group's "mode" pair says otherwise, it runs each value through ValueOperation.
 * Pairs named "1" up to "10" then act as separators: the other values are split by them into
 * nested arrays, or are only decoded when no separators exist. parse must run first, because it
 * fills groups, the array that every lookup method reads.
 */
package abu.bdl;

import abu.bdl.valueoperation.ValueOperand;
import abu.bdl.valueoperation.ValueOperation;

import java.util.ArrayList;

public class Expression {
    /**
     * One list per piece of the split source, indexed by the piece's position; pieces that are
     * empty leave their slot null.
     */
    private ArrayList<KeyValuePair>[] groups;

    private String source;

    BDLScript script;

    public Expression(BDLScript bdl){
        this.script = bdl;
    }

    public void parse(String source) throws Exception{
        this.source = source;
        // Each nonempty piece becomes group k, keeping its position, so getAllKey and the
        // per-group lookups use the same index as the split.
        String[] oranddArray = source.split("");
        groups = new ArrayList[oranddArray.length];
        String[] kvArray;
        KeyValuePair kvp = null,modeKVP=null;
        Object objValue = null;

        // 数值计算部分


        String value = null;
        // A single ValueOperation is reused for every value in every group.
        ValueOperation von = new ValueOperation();
        ValueOperand vod = null;

        for(int k=0;k<oranddArray.length;k++){
            if(oranddArray[k].isEmpty()) continue;
            groups[k] = new ArrayList<KeyValuePair>();
            //以&&分解为Key-Value键值对
            kvArray = oranddArray[k].split("\\&\\&");

            for(int j=0;j<kvArray.length;j++){
                if(kvArray[j].isEmpty()) continue;
                kvp = new KeyValuePair(this,kvArray[j]);
                groups[k].add(kvp);
            }
            //进行计算
            modeKVP = getFirstKeyValuePair(k,"mode");
            String mode = null;
            // Values are calculated when the group has no mode pair, when the mode value is null,
            // or when it is "calculate"; any other mode leaves values as written.
            if(modeKVP==null || (mode = modeKVP.getValue())==null || "calculate".equals(mode)){
                for(int j=0;j<groups[k].size();j++){
                    kvp = groups[k].get(j);
                    if("mode".equals(kvp.getName())){
                        continue;
                    }
                    // A null operand leaves the value unchanged. Numbered separator pairs are not
                    // skipped here, so their values also pass through operate.
                    vod = von.operate(kvp.getValue());
                    if(vod!=null){
                        value = vod.toString();
                        kvp.setValue(value);
                    }
                }
            }

            //对表达式里的参数进行分解

            String prefix = "";
            ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
            KeyValuePair kv = null;
            String key=null;
            // Separators must be numbered consecutively from "1": with pairs "1", "2" and "4" the
            // loop stops at 3, giving two levels.
            for(int i=1;i<=10;i++){
                key = prefix+i;
                kv = getFirstKeyValuePair(k,key);
                if(kv==null) break;
                params.add(kv);
            }
            if(params.size()>0){
                for(int j=0;j<groups[k].size();j++){
                    kvp = groups[k].get(j);
                    if(params.contains(kvp)){
                        continue;
                    }
                    value = kvp.getValue();
                    objValue = splitValues(params,0,value);
                    // objLevel tells KeyValuePair.formatValue at which depth the arrays hold
                    // strings; the pair's plain value stays undecoded in this branch.
                    kvp.setObjLevel(params.size());
                    kvp.setObjValue(objValue);
                }
            }else{
                for(int j=0;j<groups[k].size();j++){
                    kvp = groups[k].get(j);
                    if(params.contains(kvp)){
                        continue;
                    }
                    value = kvp.getValue();
                    // With no separators, each value is only decoded in place.
                    kvp.setValue(BDLScript.decodeString(value));
                }
            }
        }
    }

    /**
     * Splits value by the separator of each level in turn, using it as a regex, and returns nested
     * Object[] with String[] at the deepest level. For example, with "1" valued ";" and "2" valued
     * ",", "a,b;c" gives Object[]{String[]{"a","b"}, String[]{"c"}}. Returns null past the last
     * level or for a null value.
     */
    private Object splitValues(ArrayList<KeyValuePair> params,int level,String value){
        if(level>=params.size()) return null;
        KeyValuePair kvp = params.get(level);
        if(kvp==null||value==null) return null;
        
        String[] arrayValue = value.split(kvp.getValue());
        Object[] array = new Object[arrayValue.length];
        Object obj = null;
        for(int i=0;i<arrayValue.length;i++){
            obj = splitValues(params,level+1,arrayValue[i]);
            // A null from the next level marks the deepest level, so all pieces of this level are
            // decoded and returned as a String[] rather than nested.
            if(obj==null){
                // 最后一层：解码后返回字符串数组
                for(int n=0;n<arrayValue.length;n++)
                    arrayValue[n] = BDLScript.decodeString(arrayValue[n]);
                return arrayValue;
            }
            array[i] = obj;
        }
        return array;
    }

    /**
     * The count includes null slots left by empty pieces.
     */
    public int getKVListSize(){
        return groups.length;
    }

    public ArrayList<KeyValuePair> getAllKey(int orValueGroup){
        return groups[orValueGroup];
    }

    /**
     * Collects matches from every group, in group order and then pair order.
     */
    public ArrayList<KeyValuePair> getKeyValuePair(String name){
        ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();
        ArrayList<KeyValuePair> kvList = null;
        KeyValuePair kv = null;
        for(int i=0;i<groups.length;i++){
            kvList = groups[i];
            if(kvList==null) continue;
            for(int j=0;j<kvList.size();j++){
                kv = kvList.get(j);
                if(name.equals(kv.name)){
                    selectedKVList.add(kv);
                }
            }
        }
        return selectedKVList;
    }

    public KeyValuePair getFirstKeyValuePair(String name){
        ArrayList<KeyValuePair> kvList = null;
        KeyValuePair kv = null;
        for(int i=0;i<groups.length;i++){
            kvList = groups[i];
            if(kvList==null) continue;
            for(int j=0;j<kvList.size();j++){
                kv = kvList.get(j);
                if(name.equals(kv.name)){
                    return kv;
                }
            }
        }
        return null;
    }

    /**
     * An index past the end gives null; the slot at a valid index must hold a list.
     */
    public KeyValuePair getFirstKeyValuePair(int orValueGroup,String name){
        if(orValueGroup>=groups.length) return null;
        ArrayList<KeyValuePair> kvList = groups[orValueGroup];
        KeyValuePair kv = null;
        for(int i=0;i<kvList.size();i++){
            kv = kvList.get(i);
            if(name.equals(kv.name)){
                return kv;
            }
        }
        return null;
    }

    /**
     * Returns null for an index past the end, and otherwise a possibly empty list of every match
     * in that group.
     */
    public ArrayList<KeyValuePair> getKeyValuePair(int orValueGroup,String name){
        if(orValueGroup>=groups.length) return null;
        ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();
        ArrayList<KeyValuePair> kvList = groups[orValueGroup];
        KeyValuePair kv = null;
        for(int i=0;i<kvList.size();i++){
            kv = kvList.get(i);
            if(name.equals(kv.name))
                selectedKVList.add(kv);
        }
        return selectedKVList;
    }

    public ArrayList<KeyValuePair> getAllKeyValuePair(){
        ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();
        ArrayList<KeyValuePair> kvList = null;
        KeyValuePair kv = null;
        for(int i=0;i<groups.length;i++){
            kvList = groups[i];
            if(kvList==null) continue;
            for(int j=0;j<kvList.size();j++){
                kv = kvList.get(j);
                if(kv!=null)
                    selectedKVList.add(kv);
            }
        }
        return selectedKVList;
    }

    @Override
    public String toString(){
        String s = "KEY-VALUE PAIRS:\n";
        ArrayList<KeyValuePair> kvList = null;
        for(int i=0;i<groups.length;i++){
            kvList = groups[i];
            if(kvList==null) continue;
            for(KeyValuePair kv : kvList){
                s += kv+"\n";
            }
            if(i<groups.length-1){
                s += "";
            }
        }
        return s;
    }

    public String getSource(){
        return source;
    }

    /**
     * Demo that reads "user" as nested arrays; the three casts only work when the value was split
     * by exactly three separator levels.
     */
    public static void main(String[] args) throws Exception{
        String fsControl = "";
        String user = "";
        String corp = "";
        String role1 = "";
        String role2 = "";
        String userinfo = fsControl+user+corp+role1+role2;
        BDLScript bdl = new BDLScript(userinfo);
        String fs1 = bdl.get("");
        String fs2 = bdl.get("");
        String fs3 = bdl.get("");
        String data = bdl.get("user");
        System.out.println(""+fs1+""+fs2+""+fs3);
        System.out.println("user="+data);

        Object obj = bdl.getObj("user");
        int count = 0;
        for(Object o2 : (Object[])obj){
            int j=0;
            System.out.println(""+(count++)+"");
            for(Object o1 : (Object[])o2){
                int k=0;
                System.out.print(""+(j++)+"");
                for(String s : (String[])o1){
                    System.out.print(""+(k++)+"");
                    System.out.println(""+s);
                }
            }
        }
    }
}
