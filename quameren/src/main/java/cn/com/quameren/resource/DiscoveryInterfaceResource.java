/*
 * Lists JAX-RS endpoints found by scanning packages and returns them as a JSON array or as an HTML
 * table. Both GET handlers first call preHandle, which rejects the request unless the configured
 * env is local, dev or test. They then build a package set that always includes
 * cn.com.quameren.resource. scanningResource turns each HTTP-annotated public method of each @Path
 * class into a JSON object with path, method, consume, produce and desc keys, using getRestMethod,
 * getConsume and getProduces for the parts. getHTML renders those same objects as table rows.
 */
package cn.com.quameren.resource;

import cn.com.quameren.annotation.Description;
import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.util.configmanagement.ConfigUtil;

import com.sun.jersey.core.spi.scanning.PackageNamesScanner;
import com.sun.jersey.spi.scanning.AnnotationScannerListener;
import com.sun.jersey.spi.scanning.PathProviderScannerListener;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Path ( "/di" )
public class DiscoveryInterfaceResource {
    private static Logger logger = Logger.getLogger ( DiscoveryInterfaceResource.class );
    /**
     * 非local、dev、test环境直接抛异常
     */
    private void preHandle() throws QuamerenException {
        //获取当前运行环境
        String env = "prod";
        try {
            env = ConfigUtil.getConfigReader ( ).getResourceAsProperties ( "../env.properties" ).getProperty ( "env" );
            logger.info ( "当前环境[" + env + "]" );
        } catch (IOException e) {
            logger.info ( "获取当前环境发生异常  设置env为默认值prod" );
        }
        if ( !( StringUtils.equals ( "local" , env ) || StringUtils.equals ( "dev" , env ) || StringUtils.equals ( "test" , env ) ) ) {
            throw new BadRequestException ( "common" , "无权限访问" );
        }
    }
    @GET
    @Produces ( "application/json;charset=utf-8" )
    @Description ( "发现所有rest接口" )
    public Response getInterface( @QueryParam ( "package" ) String name ) throws QuamerenException {
        preHandle ( );
        Set<String> packages = new HashSet<String> ( );
        //如果package参数不为空则加入对应的包
        if ( ! StringUtils.isBlank ( name ) ) {
            String[] subs = name.split ( "," );
            for ( String s : subs ) {
                String alls = "cn.com.quameren." + s;
                packages.add ( alls );
            }
        }
        // The resource package is always scanned; if the caller also named "resource", the HashSet
        // keeps only one copy.
        packages.add ( "cn.com.quameren.resource" );
        return Response.ok ( scanningResource ( packages ) ).build ( );
    }
    /**
     * 返回html格式
     */
    @GET
    @Path ( "html" )
    @Produces ( "text/html;charset=utf-8" )
    @Description ( "发现所有[cn.com.quameren.resource][cn.com.quameren.@package@]包里的rest接口" )
    public Response getHTML( @QueryParam ( "package" ) String name ) throws QuamerenException {
        preHandle ( );
        Set<String> packages = new HashSet<String> ( );

        //如果package参数不为空则加入对应的包
        if ( ! StringUtils.isBlank ( name ) ) {
            String[] subs = name.split ( "," );
            for ( String s : subs ) {
                String alls = "cn.com.quameren." + s;
                packages.add ( alls );
            }
        }
        packages.add ( "cn.com.quameren.resource" );
        StringBuffer sb = new StringBuffer ( );
        // Row numbers start at 1 and follow the array order from scanningResource; optString gives
        // an empty cell for a missing key.
        int count = 1;
        for ( Object o : scanningResource ( packages ) ) {
            sb.append ( "<tr>" );
            JSONObject object = ( JSONObject ) o;
            sb.append ( "<td>" ).append ( count ).append ( "</td>" );
            sb.append ( "<td>" ).append ( object.optString ( "path" ) ).append ( "</td>" );
            sb.append ( "<td>" ).append ( object.optString ( "method" ) ).append ( "</td>" );
            sb.append ( "<td>" ).append ( object.optString ( "consume" ) ).append ( "</td>" );
            sb.append ( "<td>" ).append ( object.optString ( "produce" ) ).append ( "</td>" );
            sb.append ( "<td>" ).append ( object.optString ( "desc" ) ).append ( "</td>" );
            sb.append ( "</tr>" );
            count++;
        }
        String table = "<table border='1' style='font-size:12px'><tr><th>序号</th><th>接口</th><th>方法</th><th>请求参数</th><th>输出格式</th><th>描述</th></tr>" + sb.toString ( ) + "</table>";
        String html = "<html><body>" + table + "</body></html>";
        return Response.ok ( html ).build ( );
    }
    // Copies the package set into an array for Jersey's PackageNamesScanner, which reports the
    // classes collected by PathProviderScannerListener, and skips classes without a class-level
    // @Path. It adds one JSON object for every public method from getMethods, inherited ones
    // included, that carries GET, POST, DELETE or PUT. The array order follows the scan and
    // getMethods order.
    public JSONArray scanningResource(Set<String> packages) {
        JSONArray array = new JSONArray ( );
        int size = packages.size ( );
        String[] spackage = new String[size];
        Iterator<String> it = packages.iterator ( );
        int i =0;
        while ( it.hasNext ( ) ) {
            spackage[i] = it.next ( );
            i++;
        }
        PackageNamesScanner scanner = new PackageNamesScanner ( spackage );
        AnnotationScannerListener listener = new PathProviderScannerListener ( );
        scanner.scan ( listener );
        for ( Class<?> c : listener.getAnnotatedClasses ( ) ) {
            if ( ! c.isAnnotationPresent ( Path.class ) ) {
                continue;
            }
            String parentPath = c.getAnnotation ( Path.class ).value ( );
            Method[] methods = c.getMethods ( );
            for ( Method method : methods ) {
                JSONObject object = new JSONObject ( );
                String restMethod = getRestMethod ( method );
                // Methods with none of the four HTTP annotations, such as helpers or @Path-only
                // locators, get null and are left out.
                if ( StringUtils.isBlank ( restMethod ) ) {
                    continue;
                }
                String selfPath = "";
                Path pathAnno = method.getAnnotation ( Path.class );
                if ( pathAnno != null ) {
                    selfPath = pathAnno.value ( );
                }
                // Method paths are joined to the class path with one slash: class "/di" with
                // method "html" gives "/di/html", and a method without @Path gives "/di/".
                if ( ! selfPath.startsWith ( "/" ) ) {
                    selfPath = "/" + selfPath;
                }
                //Consumes 注解
                String cv = getConsume ( method.getAnnotation ( Consumes.class ) );
                String pv = getProduces ( method.getAnnotation ( Produces.class ) );
                String desc = "";
                Description descAnno = method.getAnnotation ( Description.class );
                if ( descAnno != null ) {
                    desc = descAnno.value ( );
                }
                object.put ( "method" , restMethod );
                object.put ( "path" , parentPath + selfPath );
                object.put ( "consume" , cv );
                object.put ( "produce" , pv );
                object.put ( "desc" , desc );
                array.add ( object );
            }
        }
        return array;
    }
    // Joins the declared media types, each followed by a space: {"application/json", "text/xml"}
    // becomes "application/json text/xml ". A missing annotation yields an empty string.
    public String getConsume(Consumes consumes) {
        if ( consumes == null ) {
            return "";
        }
        String[] cv = consumes.value ( );
        String consume = "";
        if ( cv != null ) {
            for ( String c : cv ) {
                consume += c + " ";
            }
        }
        return consume;
    }
    // Uses the same joining as getConsume; a lone "application/json;charset=utf-8" becomes that
    // string plus one trailing space.
    public String getProduces( Produces produces ) {
        if ( produces == null ) {
            return "";
        }
        String produce = "";
        String[] pv = produces.value ( );
        if ( pv != null ) {
            for ( String p : pv ) {
                produce += p + " ";
            }
        }
        return produce;
    }
    // Checks GET, POST, DELETE and PUT in that order and returns the name of the first match. Any
    // other method, including one marked only with HEAD or OPTIONS, returns null, which
    // scanningResource treats as blank and skips.
    public String getRestMethod( Method method ) {
        Annotation annotation = method.getAnnotation ( GET.class );
        if ( annotation != null ) {
            return "GET";
        }
        annotation = method.getAnnotation ( POST.class );
        if ( annotation != null ) {
            return "POST";
        }
        annotation = method.getAnnotation ( DELETE.class );
        if ( annotation != null ) {
            return "DELETE";
        }
        annotation = method.getAnnotation ( PUT.class );
        if ( annotation != null ) {
            return "PUT";
        }
        return null;
    }
}
