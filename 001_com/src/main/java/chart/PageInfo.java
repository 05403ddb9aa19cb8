package chart;

public class PageInfo  {
}
