package MelvaVo;

/**
 * One criterion of a search request: a value compared to a search field by an operator.
 */
public class SearchCriterion
{
   private final String value;
   private final String operator;
   private final String field;
   private final String comparator;

   /**
    * All four values are kept as given, and none is checked or copied.
    */
   public SearchCriterion(String value, String operator, String field, String comparator)
   {
      this.value = value;
      this.operator = operator;
      this.field = field;
      this.comparator = comparator;
   }

   public String getValue()
   {
      return value;
   }

   public String getOperator()
   {
      return operator;
   }

   public String getField()
   {
      return field;
   }

   public String getComparator()
   {
      return comparator;
   }
}
