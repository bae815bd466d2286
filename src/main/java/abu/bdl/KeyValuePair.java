/*
 * Holds one name/value condition taken from a source fragment, together with the comparison
 * Operator found in it. When Expression splits the value by separators, the pair also keeps the
 * nested array result and its depth. The constructor fills name, value and operator, and
 * Expression may later replace the value or attach the nested array.
 */
package abu.bdl;

public class KeyValuePair{
    String name;
    String value;
    Operator operator;
    String source;
    /**
     * Number of separator levels used to build objValue; it stays 0 when the value was not split.
     */
    private int objLevel;
    private Object objValue;
    private Expression expression;

    public KeyValuePair(Expression exp,String source) throws Exception{
        setExp(exp);
        this.source = source;
        // The first nonempty piece becomes the name and the second the value, and a third piece
        // throws.
        String[] s = source.split("");
        int id = 1;
        for(int i=0;i<s.length;i++){
            if(s[i].isEmpty()) continue;
            if(id==1){
                name = s[i];
                id++;
            }else if(id==2){
                value = s[i];
                id++;
            }else{
                throw new Exception("不是合法的Key-Value格式,操作数超过2个");
            }
        }
        // The operator comes from matching the whole source against each pattern in turn, and the
        // first match wins.
        if(source.matches("")){
            operator = Operator.GE;
        }else if(source.matches("")){
            operator = Operator.LE;
        }else if(source.matches("")){
            operator = Operator.NE;
        }else if(source.matches("")){
            operator = Operator.GT;
        }else if(source.matches("")){
            operator = Operator.LT;
        }else if(source.matches("")){
            operator = Operator.EQ;
        }else if(id==2){
            if(source.matches("")){
                value = null;
            }else{
                value = name;
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getObjValue(){
        return objValue;
    }

    public void setObjValue(Object objValue){
        this.objValue = objValue;
    }

    public int getObjLevel(){
        return objLevel;
    }

    public void setObjLevel(int level){
        objLevel = level;
    }

    public void setExp(Expression exp){
        this.expression = exp;
    }

    public Expression getExp(){
        return expression;
    }

    @Override
    public String toString(){
        String info = "name="+name+",oper="+operator+",value="+value;
        if(objValue!=null){
            info += formatValue(1,objValue);
        }
        return info;
    }

    /**
     * Walks the nesting built by Expression.splitValues: depths below objLevel are Object[], and
     * depth objLevel is String[], listing each string under its level.
     */
    private String formatValue(int level,Object obj){
        String paramInfo = "\nlevel="+level+"\n";
        if(level==objLevel){
            for(String s : (String[])obj){
                paramInfo += s+"\n";
            }
            return paramInfo;
        }else{
            for(Object o : (Object[])obj){
                paramInfo += formatValue(level+1,o);
            }
            return paramInfo;
        }
    }

    /**
     * Demo that builds a pair with no Expression and prints it, or prints null if construction
     * throws.
     */
    public static void main(String[] args){
        KeyValuePair kvp = null;
        try {
            kvp = new KeyValuePair(null,"");
        } catch (Exception e) {
            System.out.println(e);
        }

        System.out.println(kvp);
    }
}
