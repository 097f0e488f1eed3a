<%@ page contentType="text/html;charset=UTF-8" import="com.telrabex.framework.utils.JspHelper" %>
<%
	JspHelper helper = new JspHelper(request);
	Object[] tags = helper.getArrayValue("tags");
%>
<html>
<head><title>Support</title></head>
<body>
<p>loginName=<%= helper.getStringValue("loginName") %></p>
<p>name=<%= helper.getStringValue("name") %></p>
<p>tags=<%= java.util.Arrays.toString(tags) %></p>
<p>count=<%= helper.getObjValue("count") %></p>
<p>error=<%= helper.getErrCode() %>: <%= helper.getErrMsg() %></p>
</body>
</html>
